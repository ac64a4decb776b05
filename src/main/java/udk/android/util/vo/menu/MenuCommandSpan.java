/*
 * Turns menu command titles into clickable, colored text for an Android TextView. Each span wraps
 * one command, runs that command's action on click instead of opening a URL, and draws its text
 * without underline in one of two colors, chosen by its activated flag. The static build method
 * joins the titles of the commands that report themselves active, separated by a given sequence.
 */
package udk.android.util.vo.menu;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import java.util.List;

public class MenuCommandSpan extends URLSpan {

	MenuCommand command;
	int activeColor;
	int inactiveColor;
	boolean activated;

	public MenuCommandSpan(MenuCommand cmd, int mcolor, int acolor){
		// The URL is empty because onClick is overridden and never opens it.
		super("");
		command = cmd;
        activeColor = acolor;
        // The constructor's mcolor argument becomes the inactive color and acolor the active one,
        // so the argument order differs from the field order.
        inactiveColor = mcolor;
        activated = false;
    }

	@Override
	public void onClick(View widget){
	    command.getAction().run();
    }

    public void setActivated(boolean activated){
        this.activated = activated;
    }

    @Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
        if(activated)
		    ds.setColor(activeColor);
        else
            ds.setColor(inactiveColor);
    }

    public static CharSequence build(List<MenuCommand> cmds, CharSequence separator, int mcolor, int acolor){
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for(int i=0; i<cmds.size(); i++){
            MenuCommand cmd = cmds.get(i);
            // Commands whose activate() returns false are skipped entirely and leave no separator
            // behind.
            if(cmd.activate()){
                CharSequence txt = cmd.getTitle();
                int start = sb.length();
                int end = start + txt.length();
                sb.append(txt);
                // Exclusive-exclusive bounds keep the separator appended next from joining this
                // span. For example, with active titles "A" and "C", inactive "B" and separator "
                // | ", the spans cover [0,1) and [4,5) of "A | C".
                sb.setSpan(new MenuCommandSpan(cmd, mcolor, acolor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append(separator);
            }
        }
        // Cuts off the separator added after the last title. When no command was appended the
        // builder is empty and is returned as is.
        if(sb.length() == 0)
            return sb;
        return sb.subSequence(0, sb.length() - separator.length());
    }
}
