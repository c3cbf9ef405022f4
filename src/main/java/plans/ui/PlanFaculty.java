package plans.ui;

import java.util.ArrayList;

/**
 * One faculty card of the plans list, with the majors that have plans in it.
 */
public final class PlanFaculty {
	public final int id;
	public final int majorCount;
	public final String name;
	public final int level;
	public final ArrayList<PlanMajor> majors;

	/**
	 * id is the faculty id, which the card's tap sends as faculty_id; itemNo, the running number,
	 * is not kept. level is the plans' spec value.
	 */
	public PlanFaculty(int itemNo, int facultyId, int majorCount, int spec, String name, ArrayList<PlanMajor> majors) {
		this.id = facultyId;
		this.majorCount = majorCount;
		this.level = spec;
		this.name = name;
		this.majors = majors;
	}
}
