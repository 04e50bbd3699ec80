/*
 * Subclass that completes ClassRoomNameChooserFragment: onCreate fills its service fields and the
 * classroom argument, the view is inflated from the layout when the parent returns none, and once
 * the view exists three views are bound before setupBase and init run. startJoinRequest and
 * getProfile are moved onto BackgroundExecutor, and FragmentBuilder_ stores the classroom under
 * the key that onCreate reads.
 */
package com.application.xeropan.classroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.classroom.view.OutlinedInput;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ClassRoomNameChooserFragment_ extends ClassRoomNameChooserFragment implements HasViews, OnViewChangedListener {

    public static final String CLASSROOM_ARG = "classroom";

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView to onDestroyView; view lookups return null outside that span.
     */
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier current so init_ registers on it, then restores the
        // previous notifier after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_();
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_() {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        // These lookups use getActivity(), which is available because onCreate runs after the
        // fragment is attached.
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(getActivity());
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
        Bundle args = getArguments();
        // Without the argument, classroom keeps its previous value.
        if (args != null && args.containsKey(CLASSROOM_ARG)) {
            classroom = (ClassRoom) args.getSerializable(CLASSROOM_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Fallback layout used only when the parent's onCreateView returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_classroom_name_chooser, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated and once contentView_ is set, so onViewChanged finds the
        // views in this fragment's layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view references stops a fragment whose view is gone from holding it; they
        // are bound again when a new view is created.
        contentView_ = null;
        nameInput = null;
        loginButton = null;
        continueButton = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        nameInput = (OutlinedInput) hasViews.internalFindViewById(R.id.nameInput);
        loginButton = (TextView) hasViews.internalFindViewById(R.id.loginButton);
        continueButton = (UxMainButtonView) hasViews.internalFindViewById(R.id.continueButton);
        // setupBase runs before init, both only after all three views are assigned.
        setupBase();
        init();
    }

    @Override
    void startJoinRequest(final ClassRoom classRoom, final UserDTO user) {
        // Returns at once; the parent's method runs on an executor thread, and anything it throws
        // goes to the default uncaught-exception handler rather than vanishing in the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The qualified super call reaches the parent's method, not this override,
                    // which would queue itself again.
                    ClassRoomNameChooserFragment_.super.startJoinRequest(classRoom, user);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getProfile(final Student student) {
        // Same hand-off as startJoinRequest: the parent's getProfile runs in the background and
        // its exceptions reach the default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ClassRoomNameChooserFragment_.super.getProfile(student);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ClassRoomNameChooserFragment> {

        @Override
        public ClassRoomNameChooserFragment build() {
            // Builds the subclass, not the parent, so the injection above runs; arguments are set
            // before the fragment is added.
            ClassRoomNameChooserFragment_ fragment_ = new ClassRoomNameChooserFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ classroom(ClassRoom classroom) {
            args.putSerializable(CLASSROOM_ARG, classroom);
            return this;
        }
    }
}
