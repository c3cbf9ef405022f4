/*
 * Hours range for one level, shown as a row in a major card.
 */
package plans.ui;

public final class LevelRequirement {
	public int level;
	public int minHours;
	public int maxHours;
}
