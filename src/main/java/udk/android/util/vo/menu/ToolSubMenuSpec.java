package udk.android.util.vo.menu;

/**
 * The submenus a ToolMenuCommand opens (the PDF toolbar, which reads them, is not in the build).
 */
public class ToolSubMenuSpec {
}
