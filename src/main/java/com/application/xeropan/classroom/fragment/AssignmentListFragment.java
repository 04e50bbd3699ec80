/*
 * Lists a classroom's assignments in two groups, open then closed, and starts an assignment's
 * lesson when its row is tapped. init reads the classroom from the host pager activity and
 * requests the open assignments; their distinct lesson ids are fetched one after another, starting
 * on a background thread, attached to the assignments, and the list is bound. Closed assignments
 * then arrive page by page, first right after binding and later whenever the adapter reports the
 * bottom, each page passing through the same lesson fetch before being appended. groups holds both
 * lists by reference, so they are changed in place and announced with notifyDataChanged.
 */
package com.application.xeropan.classroom.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.LessonListActivity;
import com.application.xeropan.R;
import com.application.xeropan.classroom.activity.ClassRoomPagerActivity;
import com.application.xeropan.classroom.adapter.AssignmentAdapter;
import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.model.AssignmentGroupDTO;
import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.classroom.view.AssignmentListEmptyView;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.modules.tooltip.TooltipManager;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.IslandRes;
import com.application.xeropan.views.LessonListItemView;
import com.facebook.shimmer.ShimmerFrameLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Page 0 of the classroom pager: the class's open assignments, then its closed ones (paged from the
 * server as the list reaches its end), each with its lesson. A row starts its lesson; back on the
 * screen the lesson's best result is fetched again and the list scrolls to that row.
 */
@EFragment(R.layout.fragment_assignment_list)
public class AssignmentListFragment extends XFragment {

    private static final int ASSIGNMENT_LESSON_REQUEST = 20002;

    @Bean
    SalesFlowManager salesFlowManager;
    @Bean
    LessonManager lessonManager;
    @Bean
    TooltipManager tooltipManager;

    @InstanceState
    IslandRes islandRes;

    @ViewById
    RelativeLayout mainRoot;
    @ViewById
    RecyclerView assignmentsRecyclerView;
    @ViewById
    FrameLayout tooltipContainer;
    @ViewById
    RelativeLayout root;
    @ViewById
    RelativeLayout contentRoot;
    @ViewById
    TextView coinValue;
    @ViewById
    ShimmerFrameLayout shimmerLayout;
    @ViewById
    AssignmentListEmptyView listEmptyView;

    private ClassRoom classRoom;
    /**
     * Final and passed into groups, so they must be filled in place; replacing either list would
     * leave the adapter on the old one.
     */
    private final List<AssignmentDTO> openAssignments = new ArrayList<>();
    private final List<AssignmentDTO> closedAssignments = new ArrayList<>();
    private List<AssignmentGroupDTO> groups;
    private AssignmentAdapter adapter;
    /**
     * Next closed page to request, starting at 0 and advanced only after a page request succeeds.
     */
    private int closedPage;
    private boolean hasMoreClosed = true;
    /**
     * True from the closed-page request until its page is merged or the request fails, so
     * bottom-reached calls in between are ignored.
     */
    private boolean loadingClosed;
    private AssignmentDTO startedAssignment;

    @AfterViews
    void init() {
        // The host must be ClassRoomPagerActivity, else this cast throws.
        classRoom = ((ClassRoomPagerActivity) getActivity()).getClassRoom();
        coinValue.setText(String.valueOf(app.getUser().getVirtualCash()));
        // Group 0 is open and group 1 closed; each pairs a title, the live list and the text for
        // when that list is empty.
        groups = Arrays.asList(
                new AssignmentGroupDTO(getString(R.string.assignments_open_title), openAssignments, getString(R.string.assignments_open_empty)),
                new AssignmentGroupDTO(getString(R.string.assignments_closed_title), closedAssignments, getString(R.string.assignments_closed_empty)));
        shimmerLayout.startShimmer();
        loadOpenAssignments();
    }

    private void loadOpenAssignments() {
        getXActivity().classRoomWebServerService.getClassAssignments(classRoom.getId(), new Callback<AssignmentResponse>() {
            @Override
            public void success(AssignmentResponse response, Response httpResponse) {
                openAssignments.addAll(response.getAssignments());
                // initial=true routes the fetched lessons to loadLessonsForFirstInit, which binds
                // the list.
                loadLessonsForAssignments(lessonIdsOf(openAssignments), true, response);
            }

            @Override
            public void failure(RetrofitError error) {
                ClassRoomErrorHandler.handleError(error, getXActivity(), () -> loadOpenAssignments());
            }
        });
    }

    private static HashSet<Integer> lessonIdsOf(List<AssignmentDTO> assignments) {
        // A set so a lesson shared by several assignments is fetched once: assignments on lessons
        // 5, 5 and 7 give {5, 7} and two requests.
        HashSet<Integer> ids = new HashSet<>();
        for (AssignmentDTO assignment : assignments) {
            ids.add(assignment.getLessonId());
        }
        return ids;
    }

    /** Fetches the lessons one after the other, then hands them on (first load or a closed page). */
    @Background
    void loadLessonsForAssignments(HashSet<Integer> lessonIdSet, boolean initial, AssignmentResponse assignmentResponse) {
        // The queue is a copy, so consuming it leaves the set untouched for a retry to start over
        // from.
        loadNextLesson(new ArrayList<>(lessonIdSet), new ArrayList<>(), lessonIdSet, initial, assignmentResponse);
    }

    private void loadNextLesson(final List<Integer> queue, final List<LessonDTO> lessons, final HashSet<Integer> lessonIdSet,
                                final boolean initial, final AssignmentResponse assignmentResponse) {
        // An empty queue hands on at once, so a class with no assignments still binds the list or
        // finishes the page.
        if (queue.isEmpty()) {
            if (initial) {
                loadLessonsForFirstInit(lessons);
            } else {
                doOnAssignmentsLoaded(assignmentResponse, lessons);
            }
            return;
        }
        // Requests are chained: each success appends its lesson and asks for the next id, so one
        // lesson request is in flight at a time.
        webServerService.getLesson(queue.remove(0), new Callback<LessonDTO>() {
            @Override
            public void success(LessonDTO lesson, Response response) {
                lessons.add(lesson);
                loadNextLesson(queue, lessons, lessonIdSet, initial, assignmentResponse);
            }

            @Override
            public void failure(RetrofitError error) {
                String cause = error != null && error.getCause() != null ? error.getCause().toString() : "";
                getXActivity().handleError(new DialogMessage(cause, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // The retry starts again from the full id set with a fresh queue and list,
                        // dropping the lessons already fetched in this round.
                        loadLessonsForAssignments(lessonIdSet, initial, assignmentResponse);
                    }
                }));
            }
        });
    }

    /**
     * Matches by id, so the fetch order does not matter; an assignment whose lesson was not
     * fetched is left without one set here.
     */
    private static void attachLessons(List<AssignmentDTO> assignments, List<LessonDTO> lessons) {
        for (AssignmentDTO assignment : assignments) {
            for (LessonDTO lesson : lessons) {
                if (lesson.getId() == assignment.getLessonId()) {
                    assignment.setLesson(lesson);
                }
            }
        }
    }

    @UiThread
    void loadLessonsForFirstInit(List<LessonDTO> lessonDTOS) {
        attachLessons(openAssignments, lessonDTOS);
        // Binding before the first closed page is requested guarantees the adapter exists when
        // doOnAssignmentsLoaded notifies it.
        bindAssignmentList();
        fetchMoreClosedAssignments();
    }

    @UiThread
    protected void bindAssignmentList() {
        adapter = new AssignmentAdapter(getContext(), groups) {
            @Override
            protected View onCreateItemView(ViewGroup parent) {
                View row = super.onCreateItemView(parent);
                row.setOnClickListener(v -> startAssignmentLesson(((LessonListItemView) v).getAssignment()));
                return row;
            }
        };
        adapter.setMode(LessonListActivity.Mode.ASSIGNMENTS);
        // The guard in fetchMoreClosedAssignments makes repeated bottom-reached calls harmless
        // while a page loads or after the last one.
        adapter.setOnBottomReachedListener(this::fetchMoreClosedAssignments);
        assignmentsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        assignmentsRecyclerView.setAdapter(adapter);
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
        updateEmptyView();
    }

    private void updateEmptyView() {
        // The empty view replaces the list only when both groups are empty; with no open but one
        // closed assignment the list stays visible.
        boolean empty = openAssignments.isEmpty() && closedAssignments.isEmpty();
        listEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        assignmentsRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Background
    void fetchMoreClosedAssignments() {
        // Skips while a page is in flight or after the server said there are no more.
        if (loadingClosed || !hasMoreClosed) {
            return;
        }
        loadingClosed = true;
        getXActivity().classRoomWebServerService.getClosedAssignments(classRoom.getId(), closedPage, new Callback<AssignmentResponse>() {
            @Override
            public void success(AssignmentResponse response, Response httpResponse) {
                // Advanced before the lessons are fetched, so a lesson retry does not request this
                // page again.
                closedPage++;
                hasMoreClosed = response.hasMore();
                loadLessonsForAssignments(lessonIdsOf(response.getAssignments()), false, response);
            }

            @Override
            public void failure(RetrofitError error) {
                loadingClosed = false;
                ClassRoomErrorHandler.handleError(error, getXActivity(), () -> fetchMoreClosedAssignments());
            }
        });
    }

    @UiThread
    void doOnAssignmentsLoaded(AssignmentResponse assignmentResponse, List<LessonDTO> lessonDTOS) {
        attachLessons(assignmentResponse.getAssignments(), lessonDTOS);
        closedAssignments.addAll(assignmentResponse.getAssignments());
        adapter.notifyDataChanged(groups);
        // Cleared only after the page is merged, so the next request asks for the following page.
        loadingClosed = false;
        updateEmptyView();
    }

    private void startAssignmentLesson(final AssignmentDTO assignment) {
        // A locked lesson only shows a toast and leaves startedAssignment unchanged, so no refresh
        // follows.
        lessonManager.startLesson(getActivity(), assignment.getLesson(), ASSIGNMENT_LESSON_REQUEST, new LessonManager.LessonCallback() {
            @Override
            public void onLessonStarted() {
                startedAssignment = assignment;
            }

            @Override
            public void onLessonLocked() {
                Toast.makeText(getContext(), R.string.assignment_lesson_locked, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (startedAssignment != null) {
            // Captured because startedAssignment is cleared before this callback runs.
            final String assignmentId = startedAssignment.getId();
            webServerService.getLesson(startedAssignment.getLessonId(), new Callback<LessonDTO>() {
                @Override
                public void success(LessonDTO lesson, Response response) {
                    // updateItem is given the assignment id and the lesson's best result and
                    // returns the assignment it updated, whose position the list then scrolls to.
                    AssignmentDTO updated = adapter.updateItem(assignmentId, lesson.getBestResult());
                    adapter.notifyDataChanged(groups);
                    scrollOnUI(adapter.getPositionForLesson(updated.getId()));
                }

                @Override
                public void failure(RetrofitError error) {
                    // The row keeps its previous result.
                }
            });
            // Cleared at once, whatever the fetch returns, so a failed refresh is not tried again
            // on a later resume.
            startedAssignment = null;
        }
    }

    @UiThread
    public void scrollOnUI(int lastPosition) {
        assignmentsRecyclerView.scrollToPosition(lastPosition);
    }
}
