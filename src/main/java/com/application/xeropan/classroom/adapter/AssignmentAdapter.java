/*
 * Feeds grouped assignments into a sectioned RecyclerView. Each AssignmentGroupDTO becomes a
 * header row, its AssignmentDTO children become lesson item rows, and sections built through the
 * footer path show the group's empty-layout text. The adapter keeps its own reference to the group
 * list in model, and the bind methods index into it by sectionIndex, so model has to match the
 * list last pushed to the superclass. updateData and updateItem rewrite best and old results in
 * place, but only updateData pushes the list back to the superclass. Binding the last child of the
 * last group fires the bottom-reached listener.
 */
package com.application.xeropan.classroom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.LessonListActivity;
import com.application.xeropan.adapters.section.SectionRecyclerViewAdapter;
import com.application.xeropan.adapters.section.SectionWrapper;
import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.model.AssignmentGroupDTO;
import com.application.xeropan.classroom.view.SectionEmptyView;
import com.application.xeropan.classroom.view.SectionEmptyView_;
import com.application.xeropan.interfaces.ILessonAdapter;
import com.application.xeropan.models.PositionInfo;
import com.application.xeropan.utils.ThematicRes;
import com.application.xeropan.views.LessonListItemView;
import com.application.xeropan.views.LessonListItemView_;
import com.application.xeropan.views.LessonListSectionHeaderView;
import com.application.xeropan.views.LessonListSectionHeaderView_;
import com.application.xeropan.views.ObservableScrollView;
import com.application.xeropan.views.ViewWrapper;

import java.util.ArrayList;
import java.util.List;

public class AssignmentAdapter extends SectionRecyclerViewAdapter<AssignmentGroupDTO, AssignmentDTO, ViewWrapper<LessonListSectionHeaderView>, ViewWrapper<View>, ViewWrapper<View>> implements ILessonAdapter<AssignmentGroupDTO> {

    protected boolean isSearchResult = false;
    /**
     * Same list given to the superclass; onBindChildViewHolder and onBindFooterViewHolder index it
     * by sectionIndex, so it must hold the groups the rows were built from.
     */
    private List<AssignmentGroupDTO> model;
    private ThematicRes thematicRes;
    private ObservableScrollView.OnBottomReachedListener onBottomReachedListener;
    /**
     * Id handed to every bound item as the tooltip target; it is the first completed assignment
     * bound, and since no method here resets hasAssignmentSelectedForShowTooltip, it stays fixed
     * afterwards.
     */
    private String assignmentIdToShowTooltipOn = "";
    private Boolean hasAssignmentSelectedForShowTooltip = false;
    /**
     * Passed to each item bind, and headers get the thematic flag only while this is
     * THEMATIC_LESSONS.
     */
    protected LessonListActivity.Mode mode = LessonListActivity.Mode.THEMATIC_LESSONS;

    public AssignmentAdapter(Context context, List<AssignmentGroupDTO> data) {
        super(context, data);
        model = data;
    }

    public AssignmentAdapter(Context context, List<AssignmentGroupDTO> data, ThematicRes thematicRes) {
        super(context, data);
        model = data;
        this.thematicRes = thematicRes;
    }

    /**
     * Pushes an empty list to the superclass without touching model, so model still holds the old
     * groups.
     */
    public void clear() {
        notifyDataChanged(new ArrayList<AssignmentGroupDTO>());
    }

    /**
     * Counts section rows (headers and the footers of empty sections) and child rows in flat
     * order. With headers A and B of two children each, B's first child is position
     * 4. An unknown id returns 0, the same value as the first row.
     */
    public int getPositionForLesson(String lessonId) {
        int currPos = 0;
        for (SectionWrapper<AssignmentGroupDTO, AssignmentDTO> sectionWrapper : flatItemList) {
            if(sectionWrapper.isSection()) {
                currPos ++;
            }

            // Only wrappers holding a child are compared with lessonId, and a match returns the
            // count before this row is added.
            if(sectionWrapper.getChild() != null) {
                if(sectionWrapper.getChild().getId().equals(lessonId)) {
                    return currPos;
                }

                currPos ++;
            }
        }

        return 0;
    }

    @Override
    public void onBindChildViewHolder(ViewWrapper<View> childViewHolder, int sectionIndex, int childIndex, AssignmentDTO item) {
        View view = childViewHolder.getView();

        if (view instanceof LessonListItemView) {
            // First/last flags within the group and across all groups; with groups of sizes 2 and
            // 3, sectionIndex 1 childIndex 2 is last in its group and last overall, and
            // sectionIndex 0 childIndex 0 is first overall.
            PositionInfo positionInfo = new PositionInfo(childIndex, childIndex == 0, childIndex == (model.get(sectionIndex).getChildItems().size() - 1),
                    sectionIndex == 0 && childIndex == 0, sectionIndex == (model.size() - 1) && childIndex == (model.get(sectionIndex).getChildItems().size() - 1));

            // Chosen by the order rows are bound, so it is the first completed item to reach this
            // method, not necessarily the first in the list.
            if (item.isCompleted() && !hasAssignmentSelectedForShowTooltip) {
                assignmentIdToShowTooltipOn = item.getId();
                hasAssignmentSelectedForShowTooltip = true;
            }

            ((LessonListItemView) view).bindWithAssignment(positionInfo, item, mode, false, false, assignmentIdToShowTooltipOn);
        }

        // Checked for every child view type, so the listener fires each time the very last child
        // is bound, including rebinds.
        if(sectionIndex == (model.size() - 1) && childIndex == (model.get(sectionIndex).getChildItems().size() - 1)) {
            if(onBottomReachedListener != null)
                onBottomReachedListener.onBottomReached();
        }
    }

    /**
     * Casts to SectionEmptyView, which is what onCreateSectionEmptyView builds by default; a
     * subclass returning another view type there would fail this cast.
     */
    @Override
    public void onBindFooterViewHolder(ViewWrapper<View> footerViewHolder, int sectionIndex, AssignmentGroupDTO item) {
        ((SectionEmptyView) footerViewHolder.getView()).bind(model.get(sectionIndex).getEmptyLayoutText());
    }

    @Override
    public void onBindSectionViewHolder(ViewWrapper<LessonListSectionHeaderView> sectionViewHolder, int sectionIndex, AssignmentGroupDTO item) {
        LessonListSectionHeaderView view = sectionViewHolder.getView();
        view.bind(sectionIndex, item, mode == LessonListActivity.Mode.THEMATIC_LESSONS, thematicRes);
    }

    @Override
    public ViewWrapper<View> onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewWrapper<View>(onCreateItemView(viewGroup));
    }

    @Override
    public ViewWrapper<View> onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewWrapper<View>(onCreateSectionEmptyView(viewGroup));
    }

    /**
     * Protected factories let subclasses supply other views; onBindChildViewHolder only binds
     * children that are LessonListItemView.
     */
    protected View onCreateItemView(ViewGroup parent) {
        return LessonListItemView_.build(parent.getContext());
    }

    protected View onCreateSectionEmptyView(ViewGroup parent) {
        return SectionEmptyView_.build(parent.getContext());
    }

    protected LessonListSectionHeaderView onCreateSectionHeaderView(ViewGroup parent) {
        return LessonListSectionHeaderView_.build(parent.getContext());
    }

    @Override
    public ViewWrapper<LessonListSectionHeaderView> onCreateSectionViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewWrapper<>(onCreateSectionHeaderView(viewGroup));
    }

    @Override
    public void refreshData(List<AssignmentGroupDTO> data) {
        // model is reassigned only after both notifications have run.
        clear();
        notifyDataChanged(data);
        model = data;
    }

    public void setMode(LessonListActivity.Mode mode) {
        this.mode = mode;
    }

    public void setOnBottomReachedListener(ObservableScrollView.OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    public void setSearchResult(boolean searchResult) {
        isSearchResult = searchResult;
    }

    public void setThematicRes(ThematicRes thematicRes) {
        this.thematicRes = thematicRes;
    }

    /**
     * Matches by the lesson's int id and keeps the previous best as the old result; every other
     * assignment gets -1, so only matched lessons carry an old value. Lesson 7 with best 60
     * updated to 80 ends with best 80 and old 60.
     */
    public void updateData(int lessonId, int bestResult) {
        for (AssignmentGroupDTO item : model) {
            for (AssignmentDTO assignment : item.getAssignments()) {
                if (assignment.getLesson().getId() == lessonId) {
                    int oldLessonResult = assignment.getLesson().getBestResult();
                    assignment.getLesson().setBestResult(bestResult);
                    assignment.getLesson().setOldResult(oldLessonResult);
                }
                else {
                    assignment.getLesson().setOldResult(-1);
                }
            }
        }

        // Rebuilds the rows from the mutated model by pushing an empty list first, then model.
        clear();
        notifyDataChanged(model);
    }

    /**
     * Same rewrite as updateData but matched by assignment id; returns the last match or null, and
     * never notifies the superclass, so rows are not rebuilt here.
     */
    public AssignmentDTO updateItem(String assignmentId, int bestResult) {
        AssignmentDTO updatedAssignment = null;
        for (AssignmentGroupDTO item : model) {
            for (AssignmentDTO assignment : item.getAssignments()) {
                if (assignment.getId().equals(assignmentId)) {
                    int oldLessonResult = assignment.getLesson().getBestResult();
                    assignment.getLesson().setBestResult(bestResult);
                    assignment.getLesson().setOldResult(oldLessonResult);
                    updatedAssignment = assignment;
                }
                else {
                    assignment.getLesson().setOldResult(-1);
                }
            }
        }

        return updatedAssignment;
    }
}
