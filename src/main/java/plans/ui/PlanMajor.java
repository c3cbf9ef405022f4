package plans.ui;

import java.util.ArrayList;

/**
 * One major's plan: a card of the majors list and a row of its faculty's card.
 */
public final class PlanMajor {
	public final int id;
	public final int majorId;
	public final String name;
	public final int levelCount;
	public final int subjectCount;
	public final int hourCount;
	public final ArrayList<LevelRequirement> requirements;

	/**
	 * id is the displayed running number (itemNo). requirements is null when the levels were not
	 * loaded.
	 */
	public PlanMajor(int itemNo, int majorId, int facultyId, int levelCount, int subjectCount, int hourCount, String name, ArrayList<LevelRequirement> requirements) {
		this.id = itemNo;
		this.majorId = majorId;
		this.levelCount = levelCount;
		this.subjectCount = subjectCount;
		this.hourCount = hourCount;
		this.name = name;
		this.requirements = requirements;
	}
}
