/*
 * Stand-in for the colour picker library's dialog (not served): an AlertDialog with a preview
 * and a row of swatches; a tap on a swatch picks its colour, getColor() returns the pick.
 */
package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerDialog extends AlertDialog {

    /**
     * Only these nine fixed swatches can be picked in this stub, whereas the library's dialog
     * offers a continuous colour picker view.
     */
    private static final int[] SWATCHES = {Color.BLACK, Color.DKGRAY, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    private int color;
    private final View preview;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        color = initialColor;

        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        preview.setBackgroundColor(color);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));

        LinearLayout row = new LinearLayout(context);
        for (final int swatch : SWATCHES) {
            View view = new View(context);
            view.setBackgroundColor(swatch);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    color = swatch;
                    preview.setBackgroundColor(color);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1);
            params.setMargins(2, 8, 2, 8);
            row.addView(view, params);
        }
        root.addView(row);
        setView(root);
    }

    public int getColor() {
        return color;
    }
}
