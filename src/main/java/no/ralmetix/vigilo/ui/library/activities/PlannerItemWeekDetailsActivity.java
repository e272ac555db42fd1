/*
 * Shows the title and details of the planner item passed as the "PlannerItem" extra, with no
 * further interaction.
 */
package no.ralmetix.vigilo.ui.library.activities;

import android.os.Bundle;
import android.widget.TextView;

import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.extensions.animations.DetailAnimatedActivity;
import no.ralmetix.vigilo.ui.library.models.PlannerItem;

public class PlannerItemWeekDetailsActivity extends DetailAnimatedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.planner_item_week_details_activity_layout);

        // The extra is cast and used without a null check, so the caller must supply it.
        PlannerItem item = (PlannerItem) getIntent().getSerializableExtra("PlannerItem");

        TextView txtPlannerItemTitle = (TextView) findViewById(R.id.txtPlannerItemTitle);
        txtPlannerItemTitle.setText(item.getTitle());

        TextView txtPlannerItemDetails = (TextView) findViewById(R.id.txtPlannerItemDetails);
        txtPlannerItemDetails.setText(item.getDetails());
    }
}
