/*
 * Builds a table, sized to the ThumbFormat values, for switches over ThumbFormat.
 */
package app.copy;

public abstract class SwitchMapHolder {

    // Maps ThumbFormat ordinals to switch case numbers.
    public static final int[] $SwitchMap$app$copy$ThumbFormat;

    static {
        int[] map = new int[ThumbFormat.values().length];
        try {
            // Ordinal 2 maps to case 1 and ordinal 1 maps to case 2; every other ordinal stays 0,
            // which matches no case.
            map[2] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            map[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$app$copy$ThumbFormat = map;
    }
}
