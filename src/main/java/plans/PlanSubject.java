package plans;

/**
 * One row of a plan's subject list: a header when title or termLabel is non-empty, else a subject.
 */
public final class PlanSubject {
	public final int no;
	public final int tHours;
	public final int pHours;
	public final int aHours;
	public final String arName;
	public final String enName;
	public final String key;
	public final String req;
	public String title = "";
	public String termLabel = "";

	/**
	 * level, term, twoTerm, phHours and majorName only group the rows, which PlansActivity does
	 * before building them, so they are not kept.
	 */
	public PlanSubject(int no, int level, int term, int twoTerm, int phHours, int tHours, int pHours, int aHours,
			String arName, String enName, String key, String majorName, String req) {
		this.no = no;
		this.tHours = tHours;
		this.pHours = pHours;
		this.aHours = aHours;
		this.arName = arName;
		this.enName = enName;
		this.key = key;
		this.req = req;
	}
}
