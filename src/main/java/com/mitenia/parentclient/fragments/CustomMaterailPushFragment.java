/*
 * Shows a title that toggles a drop-down menu above a vertical list. onCreateView only looks up
 * the views; onStart wires the title click, caches the menu's layout params and sets up the list,
 * so a click cannot arrive before onStart. Showing the menu measures its natural height and grows
 * params.height from zero to that height over 300 ms. Hiding just makes the container invisible,
 * with no animation and no change to the height.
 */
package com.mitenia.parentclient.fragments;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.LearnAdapater;
import com.mitenia.parentclient.base.SubscriberFragment;

import java.util.ArrayList;
import java.util.List;

public class CustomMaterailPushFragment extends SubscriberFragment implements View.OnClickListener {
    private TextView dropMenuTitle;
    private FrameLayout menuContainer;
    private LinearLayout menu;
    private List<String> list;
    private FrameLayout.LayoutParams params;
    private LearnAdapater learnAdapater;

    private int height;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.fragment_custom_materail_push,container,false);
        dropMenuTitle= (TextView) view.findViewById(R.id.dropmenutitle);
        menuContainer= (FrameLayout) view.findViewById(R.id.menu_layout);
        menu= (LinearLayout) view.findViewById(R.id.menu);
        recyclerView= (RecyclerView) view.findViewById(R.id.recyclerView);




        return view;

    }
    @Override
    public void onStart() {
        super.onStart();
        dropMenuTitle.setOnClickListener(this);
        // This same params object is changed on every animation frame, so the menu height is
        // adjusted in place rather than through new params.
        params= (FrameLayout.LayoutParams) menu.getLayoutParams();

        list=new ArrayList<>();
        // Builds twenty labels, item0 through item19.
        for(int i=0;i<20;i++){
            list.add("item"+i);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(learnAdapater);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the title has this listener set, so any other id falls through with no action.
            case R.id.dropmenutitle:
                showOrHideDropmenu(menu,params);
                break;
        }
    }

    private void showOrHideDropmenu(final LinearLayout menu, final FrameLayout.LayoutParams params) {
        // Measure specs of 0 mean UNSPECIFIED, so the menu reports its full content height
        // whatever params.height holds now; that height is the target of the animation.
        menu.measure(0,0);//手动测量menu的尺寸

         // Kept in a field that the frame listener below reads on each update.
         height = menu.getMeasuredHeight();
        Log.d("zx", " mensure height ="+menu.getMeasuredHeight());
        if (menuContainer.getVisibility() == View.VISIBLE) {
            menuContainer.setVisibility(View.INVISIBLE);

        } else {

            ValueAnimator animator=ValueAnimator.ofFloat(0f, 1f).setDuration(300);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float animatorV= (float) animation.getAnimatedValue();
                    Log.d("zx", "animator value :="+animatorV);
                    // Scales the target by progress: with a measured height of 400 px, a value of
                    // 0.5 gives 200 px and 1.0 gives the full 400 px.
                    params.height= (int) (height*animatorV);
                    Log.d("zx", "params height :="+params.height);
                    menu.setLayoutParams(params);
                }
            });

            // The container is shown just before the animator starts growing the menu from height
            // zero.
            menuContainer.setVisibility(View.VISIBLE);
            animator.start();

        }

    }


}
