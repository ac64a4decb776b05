/*
 * Builds a vertical list of reply rows from a reply tree, visiting replies depth-first so each
 * reply's children appear right under it, indented by one more step per level. Each row shows a
 * fixed prefix, the contents stretched to fill the width, and the author. Tapping a row passes the
 * reply to the document's annotation service with the given handler and toggles the row's
 * background.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Reply;
import udk.android.util.ViewUtil;

public class ReplyTreeView extends LinearLayout
{

    private PDF pdf;
    private Runnable replyHandler;
    private int verticalPadding;
    private int indentStep;

    public ReplyTreeView(final Context context, PDF pdf, List<Reply> replies, Runnable replyHandler)
    {
        super(context);

        ////////////////////////////////////////////////////////////////////////////////
        // Init

        this.pdf = pdf;
        this.replyHandler = replyHandler;

        // Converted once to pixels: 5 dip of padding above and below each row, and 10 dip of
        // indent per nesting level.
        this.verticalPadding = (int) LibConfiguration.dip2pixel(5);
        this.indentStep = (int) LibConfiguration.dip2pixel(10);

        ////////////////////////////////////////////////////////////////////////////////
        // Container

        this.setOrientation(VERTICAL);

        ////////////////////////////////////////////////////////////////////////////////
        // Reply view build

        for (Reply rr : replies)
        {
            // Top-level replies start at depth 0, so they get no indent.
            addReplyView(context, rr, 0);
        }
    }

    /**
     * Adds the row for this reply, then recurses into its replies at depth + 1; e.g. a reply two
     * levels down gets an indent of 2 × indentStep, which is 20 dip.
     */
    private void addReplyView(final Context context, final Reply reply, int depth)
    {
        final LinearLayout replyItem = new LinearLayout(context);
        replyItem.setOrientation(HORIZONTAL);
        replyItem.setGravity(Gravity.CENTER_VERTICAL);

        int indent = this.indentStep * depth;
        replyItem.setPadding(indent, this.verticalPadding, 0, this.verticalPadding);

        ////////////////////////////////////////////////////////////////////////////////
        // Prefix(replyFrom)

        TextView prefix = new TextView(context);
        prefix.setText("re : ");

        LayoutParams pp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // With weights of 0, 1 and 0, the prefix and the author keep their natural width and the
        // contents take the remaining space.
        pp.weight = 0;
        replyItem.addView(prefix, pp);

        ////////////////////////////////////////////////////////////////////////////////
        // Contents

        TextView contents = new TextView(context);
        contents.setText(reply.getContents());

        LayoutParams cp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        cp.weight = 1;
        replyItem.addView(contents, cp);

        ////////////////////////////////////////////////////////////////////////////////
        // Author

        TextView auth = new TextView(context);
        auth.setText(reply.getAuthor());

        LayoutParams ap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ap.weight = 0;
        replyItem.addView(auth, ap);

        ////////////////////////////////////////////////////////////////////////////////
        // Add as child

        addView(replyItem, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

        ////////////////////////////////////////////////////////////////////////////////
        // Click conditon

        replyItem.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Uses the context, reply and replyHandler captured when this row was built.
                pdf.getAnnotationService().uiHandleReply(context, reply, replyHandler);

                // The row background is toggled with the low-alpha ARGB colour 0x22000000 and the
                // value 200 as tap feedback.
                ViewUtil.toggleViewBackgroundFor(replyItem, 0x22000000, 200);
            }
        });

        ////////////////////////////////////////////////////////////////////////////////
        // Process another replies if need

        if (reply.hasReplies())
        {
            // Each nested reply adds one row, and the recursion goes as deep as the reply tree.
            for (Reply rr : reply.getReplies())
            {
                addReplyView(context, rr, depth + 1);
            }
        }
    }
}
