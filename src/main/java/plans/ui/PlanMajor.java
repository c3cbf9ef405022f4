package plans.ui;

import java.util.ArrayList;

/**
 * One major's plan: a card of the majors list and a row of its faculty's card.
 */
public final class PlanMajor {
	public final int id;
	public final int majorId;
	public final String name;
	public final int tHours;
	public final int pHours;
	public final int aHours;
	public final ArrayList<LevelRequirement> requirements;

	/**
	 * id is the displayed running number. tHours, pHours and aHours take levels, sCount and hCount
	 * in that order. requirements is null when the levels were not loaded.
	 */
	public PlanMajor(int itemNo, int majorId, int facultyId, int levels, int sCount, int hCount, String name, ArrayList<LevelRequirement> requirements) {
		this.id = itemNo;
		this.majorId = majorId;
		this.tHours = levels;
		this.pHours = sCount;
		this.aHours = hCount;
		this.name = name;
		this.requirements = requirements;
	}
}
