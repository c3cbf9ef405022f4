package levels;

/**
 * Turns a level or term number into the Arabic ordinal shown after "المستوى " or "الترم ".
 */
public final class LevelFormatter {
	private static final String[] ORDINALS = {"الأول", "الثاني", "الثالث", "الرابع", "الخامس", "السادس", "السابع", "الثامن", "التاسع", "العاشر"};

	/**
	 * 1 gives "الأول" up to 10 giving "العاشر"; any other number is shown in digits.
	 */
	public static String levelFromValue(int value) {
		return value >= 1 && value <= ORDINALS.length ? ORDINALS[value - 1] : String.valueOf(value);
	}
}
