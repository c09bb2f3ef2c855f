package com.ralrarex.logistics.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ralrarex.logistics.R;
import com.ralrarex.logistics.ui.fragments.CheckListFragment;
import com.ralrarex.logisticsapi.CheckList;

public class CheckListActivity extends FragmentActivity {

    /**
     * Both extras are read back from the activity's intent by CheckListFragment, so start() must
     * set EXTRA_CHECK_LIST and EXTRA_TITLE together.
     */
    public static final String EXTRA_CHECK_LIST = "com.cabtus.ontimedriver.data.extra.CHECK_LIST";
    public static final String EXTRA_TEXT = "com.cabtus.ontimedriver.data.extra.TEXT";
    public static final String EXTRA_TITLE = "com.cabtus.ontimedriver.data.extra.TITLE";

    public static void start(Context context, CheckList checkList, String title) {
        Intent intent = new Intent(context, CheckListActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CHECK_LIST, checkList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist_activity);
        if (savedInstanceState == null)
            init(getIntent());
    }

    /**
     * The fragment gets no arguments and reads its check list and title from this activity's
     * intent, so the fragment is added only when an intent exists. A recreated activity keeps the
     * fragment restored with it.
     */
    private void init(final Intent intent) { if (intent != null) {
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                CheckListFragment.newInstance()).commit();
    }       }

}
