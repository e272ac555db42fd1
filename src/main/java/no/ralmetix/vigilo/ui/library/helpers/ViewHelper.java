/*
 * Builds views in code: a row of child pictures, and checkboxes and radio buttons bound to System
 * objects. generateViewId gives those controls unique ids, using the platform's generator where it
 * exists and its own atomic counter on older releases.
 */
package no.ralmetix.vigilo.ui.library.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import no.ralmetix.vigilo.api.library.managers.VigiloAPIManager;
import no.ralmetix.vigilo.api.library.models.Child;
import no.ralmetix.vigilo.ui.library.R;

public class ViewHelper {
    /**
     * Next id handed out on old API levels; it starts at 1, so no generated id is 0.
     */
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    /**
     * Replaces the layout's content with one square image per id, sized to the layout's declared
     * height and set 10 px from the previous one. An id with no matching child among the API
     * manager's current children leaves its image empty.
     */
    public static void showChildren(Context context, LinearLayout mainLayout, ArrayList<Integer> childrenIDs) {
        mainLayout.removeAllViews();
        int kSpace = 10;
        for(Integer childID : childrenIDs) {
            ImageView imageView = new ImageView(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    mainLayout.getLayoutParams().height,
                    mainLayout.getLayoutParams().height);
            imageView.setLayoutParams(lp);
            mainLayout.addView(imageView);
            // The cast only works after addView, because LinearLayout turns the plain
            // ViewGroup.LayoutParams into its own LinearLayout.LayoutParams when the view is
            // added.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();

            layoutParams.setMargins(kSpace, 0, 0, 0); // To generate some space between them.
            imageView.setLayoutParams(layoutParams);

            for(Child child : VigiloAPIManager.INSTANCE.getCurrentChildren()){
                if(child.getId() == childID.intValue()) {
                    if (child.getPhoto() != null) {
                        imageView.setImageBitmap(child.getPhoto().getImage());
                    } else {
                        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.btn_child));
                    }
                    break;
                }
            }
        }
    }

    /**
     * The System is stored as the view's tag, so callers can tell which system a checked box
     * stands for.
     */
    public static CheckBox checkBox(no.ralmetix.vigilo.api.library.models.System system, Context context){
        CheckBox checkBox = new CheckBox(context);
        checkBox.setId(generateViewId());
        checkBox.setTag(system);
        checkBox.setText(system.getName());
        checkBox.setTextColor(Color.parseColor("#646464"));

        // Looks up the framework's holo checkbox drawable by name at run time.
        int resourceId = Resources.getSystem().getIdentifier("btn_check_holo_light", "drawable", "android");
        checkBox.setButtonDrawable(resourceId);

        return checkBox;
    }

    public static RadioButton radioButton(no.ralmetix.vigilo.api.library.models.System system, Context context){
        RadioButton radioButton = new RadioButton(context);
        radioButton.setId(generateViewId());
        radioButton.setTag(system);
        radioButton.setText(system.getName());
        radioButton.setTextColor(Color.parseColor("#646464"));
        return radioButton;
    }

    /**
     * The annotation silences the lint warning for View.generateViewId, which is only called on
     * API 17 and later.
     */
    @SuppressLint("NewApi")
    public static int generateViewId() {
        // Below API 17 the id comes from the shared counter: read it, compute the next value, and
        // retry if another thread moved the counter meanwhile, so no two callers get the same id.
        // Returned ids stay between 1 and 0x00FFFFFF; after 0x00FFFFFF is handed out, the next
        // caller gets 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (;;) {
                final int result = nextGeneratedId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (nextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }
}
