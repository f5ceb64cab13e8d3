/*
 * Shows the course models supplied by the host activity in a two-column grid and lets the user
 * pick one. The host must implement OnKnowledgeFragmentCallback. It provides the lesson type and
 * the list, receives the picked position, and is asked to go back when the title row is tapped.
 * The title row responds only after a first pick, which is also when the more arrow appears.
 */
package com.mitenia.parentclient.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitenia.parentclient.R;
import com.mitenia.parentclient.adapter.TaskModelAdapter;
import com.mitenia.parentclient.base.OnKnowledgeFragmentCallback;
import com.mitenia.parentclient.base.SubscriberFragment;
import com.mitenia.parentclient.entry.TaskListUnitCourseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link TaskModuleFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TaskModuleFragment extends SubscriberFragment implements View.OnClickListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";

    /** 布局控件**/
    private LinearLayout stepOneTitleLayout;
    private TextView selectModel = null;
    private ImageView selectMore = null;
    private RecyclerView recyclerView = null;

    private GridLayoutManager gridLayoutManager = null;
    private TaskModelAdapter adapter = null;
    private String dataListStr = null;
    private List<TaskListUnitCourseModel> dataList = null;


    /** 课程id **/
    private int cid;
    private String type;

    private String TAG = "TaskModuleFragment";

    TaskListUnitCourseModel preData;

    private OnKnowledgeFragmentCallback mListener;

    public TaskModuleFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 课程id
     * @return A new instance of fragment TaskModuleFragment.
     */
    public static TaskModuleFragment newInstance(int param1) {
        TaskModuleFragment fragment = new TaskModuleFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the callback interface fails at once with a
        // RuntimeException, so later calls can rely on mListener being set until onDetach.
        if (context instanceof OnKnowledgeFragmentCallback) {
            mListener = (OnKnowledgeFragmentCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, cid keeps its default of 0.
        if (getArguments() != null) {
            cid = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_task_assignment_fragment_one, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        stepOneTitleLayout = (LinearLayout) view.findViewById(R.id.step_one_title_layout);
        selectModel = (TextView) view.findViewById(R.id.select_model);
        selectMore = (ImageView) view.findViewById(R.id.select_more);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // The arrow stays hidden, and the title row has no click listener, until an item is
        // picked.
        selectMore.setVisibility(View.INVISIBLE);
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        dataList = new ArrayList<>();
        adapter = new TaskModelAdapter(getContext(), dataList, mListener.getLessonType());

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);

        // Picking an item clears the flag on the previous pick held in preData and sets it on the
        // new one, so at most one model is marked selected. The host is then told the position,
        // with 1 as the second argument, and the grid redraws.
        adapter.setItemClickListener((itemView, holder) -> {
            stepOneTitleLayout.setOnClickListener(TaskModuleFragment.this);
            selectMore.setVisibility(View.VISIBLE);
            int p = holder.getLayoutPosition();
            TaskListUnitCourseModel m = adapter.getData(p);
            if(preData!=null){
                preData.setSelect(false);
            }
            m.setSelect(true);
            preData = m;
            mListener.changeActivityFragment(p,1);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        List<TaskListUnitCourseModel> list = mListener.getSelectModelList();
        // Data is loaded only while the adapter is empty, so returning to this fragment does not
        // add the host's list a second time. A null list leaves the grid empty.
        if(adapter.getItemCount()==0&&list!=null){
            adapter.addData(list);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the title row is registered with this listener, and only after a pick.
        if(vId==R.id.step_one_title_layout){
            mListener.reback();
        }
    }
}
