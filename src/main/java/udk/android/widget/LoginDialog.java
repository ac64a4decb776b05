/*
 * Builds an AlertDialog with two rows, a user ID field and a masked password field, each behind
 * its label. Both labels get the width of the wider label plus padding, so the two fields start at
 * the same horizontal position. getId and getPassword return whatever text the fields hold when
 * called.
 */
package udk.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import udk.android.util.AssignChecker;
import udk.android.util.SystemUtil;

public class LoginDialog extends AlertDialog {
    private EditText userIdField;
    private EditText passwordField;

    public LoginDialog(Context context, String idLabel, String passwordLabel, String existingId) {
        super(context);

        // Five dp converted to pixels, used as layout padding and as the extra room added to the
        // label width.
        int p = SystemUtil.dipToPixel(context, 5);
        LinearLayout dialogLayout = new LinearLayout(context);
        dialogLayout.setPadding(p, p, p, p);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        TextView idLabelView = new TextView(context);
        TextView passwordLabelView = new TextView(context);
        // Both labels are measured with the ID label's paint, which assumes the two labels use the
        // same text style.
        TextPaint tp = idLabelView.getPaint();
        String[] labels = {idLabel, passwordLabel};
        // Starting from the smallest int makes the first label's width win the first comparison.
        int maxLabelWidth = Integer.MIN_VALUE;
        for (int i = 0; i < labels.length; i++) {
            int labelWidth = (int) tp.measureText(labels[i]);
            if (labelWidth > maxLabelWidth) {
                maxLabelWidth = labelWidth;
            }
        }
        // Adds padding on both sides: labels of 120 and 180 pixels with p = 10 give a column 200
        // pixels wide.
        maxLabelWidth += 2 * p;

        LinearLayout authIdLayout = new LinearLayout(context);
        authIdLayout.setOrientation(LinearLayout.HORIZONTAL);
        authIdLayout.setGravity(Gravity.CENTER_VERTICAL);
        idLabelView.setText(idLabel);
        LinearLayout.LayoutParams authIdTextLabelParams = new LinearLayout.LayoutParams(maxLabelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The label keeps its fixed width while the field's weight of 1 gives it the rest of the
        // row.
        authIdTextLabelParams.weight = 0;
        authIdLayout.addView(idLabelView, authIdTextLabelParams);

        userIdField = new EditText(context);
        userIdField.setSingleLine(true);
        // The ID field is prefilled only when an existing ID was given.
        if (AssignChecker.isAssigned(existingId)) {
            userIdField.setText(existingId);
        }

        LinearLayout.LayoutParams authIdFieldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        authIdFieldParams.weight = 1;
        authIdLayout.addView(userIdField, authIdFieldParams);

        LinearLayout.LayoutParams authIdLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogLayout.addView(authIdLayout, authIdLayoutParams);

        LinearLayout passwordLayout = new LinearLayout(context);
        passwordLayout.setOrientation(LinearLayout.HORIZONTAL);
        passwordLayout.setGravity(Gravity.CENTER_VERTICAL);
        passwordLabelView.setText(passwordLabel);
        LinearLayout.LayoutParams passwordTextLabelParams = new LinearLayout.LayoutParams(maxLabelWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        passwordTextLabelParams.weight = 0;
        passwordLayout.addView(passwordLabelView, passwordTextLabelParams);

        passwordField = new EditText(context);
        passwordField.setSingleLine(true);
        // Shows dots instead of the typed characters; getPassword still returns the real text.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        LinearLayout.LayoutParams passwordFieldParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        passwordFieldParams.weight = 1;
        passwordLayout.addView(passwordField, passwordFieldParams);

        LinearLayout.LayoutParams passwordLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogLayout.addView(passwordLayout, passwordLayoutParams);

        // Some themes need a white background behind the two rows; SystemUtil decides which ones.
        if (SystemUtil.needWhiteBackgroundForTheme(context)) {
            dialogLayout.setBackgroundColor(Color.WHITE);
        }

        setView(dialogLayout);
    }

    public String getId() {
        // Reads the field live, so the value reflects edits up to the moment of the call.
        return this.userIdField.getText().toString();
    }

    public String getPassword() {
        return this.passwordField.getText().toString();
    }
}
