/*
 * Holds fixed tables of int values, one public array per name, all filled once by the static
 * initializer when the class loads. Every array lists its values in ascending order. Several
 * arrays share values: CompoundButton's six all recur in TabLayout, and Switch and TextAppearance
 * share one.
 */
package unnamed;

public abstract class AttrIds {
	public static final int[] ActionBar;
	public static final int[] CompoundButton;
	public static final int[] ImageView;
	public static final int[] MenuItemView;
	public static final int[] MenuView;
	public static final int[] Popup;
	public static final int[] Switch;
	public static final int[] TabLayout;
	public static final int[] TabLayoutExtra;
	public static final int[] TextAppearance;
	public static final int[] ViewStyle;

	static {
		CompoundButton = new int[]{16843247, 16843248, 16843249, 2130903157, 2130903347, 2130903348};
		ActionBar = new int[]{16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130903150, 2130903151, 2130903152, 2130903156, 2130903265, 2130903283};
		ImageView = new int[]{2130903399};
		// MenuView's four values followed by 2130903399, which is also ImageView's single entry.
		MenuItemView = new int[]{16842930, 16843256, 2130903183, 2130903184, 2130903399};
		MenuView = new int[]{16842930, 16843256, 2130903183, 2130903184};
		TextAppearance = new int[]{16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130903081, 2130903083, 2130903147, 2130903148, 2130903181, 2130903182, 2130903206, 2130903213, 2130903214, 2130903223, 2130903225, 2130903229, 2130903268, 2130903278, 2130903314, 2130903318, 2130903325, 2130903346, 2130903379, 2130903402};
		ViewStyle = new int[]{16843239, 2130903221, 2130903269};
		Popup = new int[]{16843039, 16843040, 2130903256, 2130903257};
		Switch = new int[]{16842994, 16843062, 2130903076, 2130903260, 2130903311, 2130903321, 2130903398};
		TabLayout = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130903157, 2130903347, 2130903348, 2130903355, 2130903356};
		// Same values in the same order as TabLayout, but a separate array, so writing an element
		// of one leaves the other unchanged.
		TabLayoutExtra = new int[]{16843247, 16843248, 16843249, 16843627, 16843628, 2130903157, 2130903347, 2130903348, 2130903355, 2130903356};
	}
}
