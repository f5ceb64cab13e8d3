/*
 * Shows binding details and walks the user through the confirm, loading and success screens inside
 * one frame. initView inflates the layout and wires the confirm button: the content panel fades
 * out over 500 ms while the loading panel fades in over 800 ms, and only when the loading fade
 * ends does it call confirmBindCallback. Callers then drive the screens with setBindInfo,
 * bindError, loading and bindSuccess, which each choose which of the content, loading and success
 * panels is visible. The nested adapter renders the tid entries of the last BindInfo passed in,
 * and the enter-app button reaches enterApp through onClick.
 */
package com.mitenia.parentclient.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;

import java.util.List;

public class BindInfoView extends FrameLayout implements View.OnClickListener {

    private View mRoot;
    private BindInfo mInfo;

    private ButtonClickState mConfirm;
    private RecyclerView recyclerView;
    private BindInfoAdapter mInfoAdapter;

    private List<BindInfo.TidInfo> mList;


    private View mIntercept;
    private TextView mMobileBind;
    private LinearLayout mLoading;
    private LoadingRobot mRotate;
    private LinearLayout mSuccessBind;
    private LinearLayout mContainContent;

    private ButtonClickState mAppEnter;

    public BindInfoView(@NonNull Context context) {
        this(context, null);
    }

    public BindInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Inflated without a parent and then added, so the layout root's XML layout params are not
        // applied; the findViewById calls below search the added tree.
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.bind_info_view, null, false);
        addView(mRoot);
        recyclerView = findViewById(R.id.recycler_view);
        mConfirm = findViewById(R.id.confirm);
        mLoading = findViewById(R.id.loading);
        mContainContent = findViewById(R.id.content_contain);
        mInfoAdapter = new BindInfoAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mInfoAdapter);
        // Both fades start together; because the loading fade is 300 ms longer, the callback fires
        // after the content panel is already gone.
        mConfirm.setOnClickListener(v -> {
            ObjectAnimator oa = ObjectAnimator.ofFloat(mContainContent, "alpha", 1f, 0f);
            oa.setDuration(500);
            oa.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Once gone, the faded panel no longer takes touches; its alpha stays at 0
                    // until setBindInfo restores it.
                    mContainContent.setVisibility(GONE);
                }
            });
            oa.start();
            mLoading.setVisibility(VISIBLE);
            // Alpha is set to 0 before the fade so each confirm starts the loading panel from
            // transparent.
            mLoading.setAlpha(0);
            ObjectAnimator loadingAlph = ObjectAnimator.ofFloat(mLoading, "alpha", 0f, 1f);
            loadingAlph.setDuration(800);
            loadingAlph.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (onConfirmBindCallback != null)
                        onConfirmBindCallback.confirmBindCallback();
                }
            });
            loadingAlph.start();

        });
        // Clears any pressed-state colour filter from the confirm button's background at start-up.
        mConfirm.removeFilter();
        mAppEnter = findViewById(R.id.enter_app);
        mAppEnter.setOnClickListener(this);
        mSuccessBind = findViewById(R.id.bind_success);
        mIntercept = findViewById(R.id.intercept);
        // onClick has no case for this id, so taps here are consumed with no other effect.
        mIntercept.setOnClickListener(this);
        mMobileBind = findViewById(R.id.bind_mobile);
        mRotate = findViewById(R.id.rotate);
        // The empty listener makes the loading panel clickable, so taps on it are consumed instead
        // of reaching views beneath it.
        mLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Resets content to full alpha and visible, since a confirm leaves it faded and gone. info
     * must be non-null; its tid list becomes the adapter data, and a null list shows no rows.
     */
    public void setBindInfo(BindInfo info){
        mContainContent.setAlpha(1.0f);
        mContainContent.setVisibility(VISIBLE);
        mSuccessBind.setVisibility(GONE);
        mLoading.setVisibility(GONE);
        mInfo = info;
        mList = mInfo.tids;
        mInfoAdapter.notifyDataSetChanged();
    }

    public void bindError(){
        mContainContent.setVisibility(VISIBLE);
        mSuccessBind.setVisibility(GONE);
        mLoading.setVisibility(GONE);
    }

    private OnConfirmBindCallback onConfirmBindCallback;

    public void setOnConfirmBindCallback(OnConfirmBindCallback onConfirmBindCallback) {
        this.onConfirmBindCallback = onConfirmBindCallback;
    }

    public interface OnConfirmBindCallback {
        void confirmBindCallback();

        void enterApp();
    }

    /**
     * Hides content and loading and shows the success panel with the given mobile text.
     */
    public void bindSuccess(String mobile){
        mContainContent.setVisibility(GONE);
        mLoading.setVisibility(GONE);
        mMobileBind.setText(mobile);
        mSuccessBind.setVisibility(VISIBLE);
    }

    /**
     * Switches straight to the loading panel, without the fades that the confirm button runs.
     */
    public void loading(){
        mContainContent.setVisibility(GONE);
        mSuccessBind.setVisibility(GONE);
        mLoading.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the enter_app case calls back; the confirm button's clicks go to the lambda set in
        // initView.
        switch (v.getId()) {
            case R.id.confirm:
                break;
            case R.id.enter_app:
                if (onConfirmBindCallback != null)
                    onConfirmBindCallback.enterApp();
                break;
        }
    }

    class BindInfoAdapter extends RecyclerView.Adapter<BindViewHolder> {

        @NonNull
        @Override
        public BindViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
            // Inflated with no parent, so the item root's layout params from XML are dropped.
            return new BindViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.bind_info_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull BindViewHolder bindViewHolder, int position) {
            // mList is read at bind time, so new data must come through setBindInfo, which
            // notifies the adapter.
            BindInfo.TidInfo info = mList.get(position);
            // Each row prefixes the robot id and the relation with a fixed Chinese label.
            bindViewHolder.mIdRobot.setText("已添加机器人ID：" + info.tid);
            bindViewHolder.mPermission.setText("当前身份：" + info.relation);
        }

        @Override
        public int getItemCount() {
            // Zero rows until setBindInfo supplies a list.
            return mList == null ? 0 : mList.size();
        }
    }

    class BindViewHolder extends RecyclerView.ViewHolder {

        private TextView mIdRobot;
        private TextView mPermission;

        public BindViewHolder(View itemView) {
            super(itemView);
            initView(itemView);
        }

        private void initView(@NonNull View itemView) {
            mIdRobot = itemView.findViewById(R.id.robot_id);
            mPermission = itemView.findViewById(R.id.permission);
        }
    }

    /**
     * Data holder for one bind result; BindInfoView reads tids directly, which Java allows for a
     * nested class's private field within the enclosing class.
     */
    public static class BindInfo {

        private String wxid;
        private String mobile;
        /**
         * Starts at -1 rather than the int default of 0 until setExist is called.
         */
        private int exist = -1;
        private int eid;
        private String emsg;
        private List<TidInfo> tids;

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public int getExist() {
            return exist;
        }

        public void setExist(int exist) {
            this.exist = exist;
        }

        public String getWxid() {
            return wxid;
        }

        public void setWxid(String wxid) {
            this.wxid = wxid;
        }

        public List<TidInfo> getTids() {
            return tids;
        }

        public void setTids(List<TidInfo> tids) {
            this.tids = tids;
        }

        public int getEid() {
            return eid;
        }

        public void setEid(int eid) {
            this.eid = eid;
        }

        public String getEmsg() {
            return emsg;
        }

        public void setEmsg(String emsg) {
            this.emsg = emsg;
        }

        public static class TidInfo {

            private String tid;
            private String relation;
            private int cdt;

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public String getRelation() {
                return relation;
            }

            public void setRelation(String relation) {
                this.relation = relation;
            }

            public int getCdt() {
                return cdt;
            }

            public void setCdt(int cdt) {
                this.cdt = cdt;
            }
        }
    }


}
