package udk.android.util.vo.menu;

/**
 * A titled action a menu shows; it shows while it is active.
 */
public class MenuCommand {

    private String title;
    private Runnable action;

    public MenuCommand(String title, Runnable action){
        this.title = title;
        this.action = action;
    }

    public String getTitle(){
        return title;
    }

    public Runnable getAction(){
        return action;
    }

    public boolean activate(){
        return true;
    }
}
