/*
 * Extends a menu command with a view used as its icon, an activated flag and an optional submenu
 * specification.
 */
package udk.android.util.vo.menu;

import android.view.View;

public class ToolMenuCommand extends MenuCommand {

    private View icon;
    private boolean activated;
    private ToolSubMenuSpec submenus;

    public ToolMenuCommand(View icon, String title, Runnable action){
        this(icon, title, action, false);
    }

    public ToolMenuCommand(View icon, String title, Runnable action, boolean activated){
        super(title, action);
        this.icon = icon;
        // Routing the initial value through setActivated keeps a ToolIcon's border in step from
        // construction on.
        setActivated(activated);
    }

    public View getIcon(){
        return icon;
    }

    public ToolSubMenuSpec getSubmenus(){
        return submenus;
    }

    public boolean isActivated(){
        return activated;
    }

    public void setActivated(boolean activated){
        this.activated = activated;
        // Only ToolIcon views get the activated state pushed to them; other views only have it
        // recorded here.
        if(icon instanceof ToolIcon){
            ((ToolIcon)icon).setToolActivated(activated);
        }
    }

    public void setSubmenus(ToolSubMenuSpec submenus){
        this.submenus = submenus;
    }
}
