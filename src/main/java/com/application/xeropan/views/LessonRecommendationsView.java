/*
 * Shows a titled, horizontally scrolling row of lesson cards in one of three modes: a
 * recommendation set, a bonus-lesson list, or three fixed follow-us cards. Each bind method sets
 * the titles and passes a list to bindRecyclerView, which builds the adapter and one shared click
 * listener on first use and afterwards clears and refills the same adapter. A card click starts a
 * lesson, opens lesson details, or launches an external link or the contacts screen. The position
 * of a started lesson is remembered, so a successful DailyLessonCloseEvent refetches that card
 * from the server, unless the view is on an island. The view listens on the ServiceBus only while
 * attached to a window, and the catalogue button ignores repeat taps until the next attach.
 */
package com.application.xeropan.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.ContactsActivity_;
import com.application.xeropan.LessonCatalogueActivity_;
import com.application.xeropan.LessonDetailsActivity_;
import com.application.xeropan.R;
import com.application.xeropan.adapters.DailyLessonCardAdapter;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.DailyLessonCloseEvent;
import com.application.xeropan.core.event.LessonRecommendationItemViewClickedEvent;
import com.application.xeropan.interfaces.DailyLessonItemClickListener;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonRecommendationsDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.modules.LessonManager;
import com.application.xeropan.net.AnalyticsManager;
import com.application.xeropan.net.AnalyticsManager_;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.utils.ThematicRes;
import com.application.xeropan.utils.UiUtils;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EViewGroup(R.layout.view_lesson_recommendations)
public class LessonRecommendationsView extends RelativeLayout {
	/**
	 * Request codes handed to lessonManager.startLesson: a BONUS_LESSON card uses
	 * RESOLVE_BONUS_LESSON and every other lesson type uses RESOLVE_DAILY_LESSON.
	 */
	public static final int RESOLVE_DAILY_LESSON = 12341;
	public static final int RESOLVE_BONUS_LESSON = 12342;

	/**
	 * Host callback for locked lessons; it is called from onLessonLocked only when one has been
	 * set through setLessonRecommendationsManager.
	 */
	public interface LessonRecommendationsManager {
		void onLockedLessonClick();
	}

	@App
	XeropanApplication app;
	protected static final String MEDIUM_FONT_PATH = "fonts/Roboto-Medium.ttf";
	@ViewById(R.id.title)
	TextView title;
	@ViewById(R.id.subTitle)
	TextView subTitle;
	@ViewById(R.id.openCatalogueText)
	TextView openCatalogueText;
	@ViewById(R.id.openCatalogueIcon)
	ImageView openCatalogueIcon;
	@ViewById(R.id.openCatalogueLoading)
	CircularProgressView openCatalogueLoading;
	@ViewById(R.id.weeklyLessonsSectionTitle)
	TextView weeklyLessonsSectionTitle;
	@ViewById(R.id.weeklyLessonRecycleView)
	RecyclerView weeklyLessonRecycleView;
	@ViewById(R.id.root)
	LinearLayout root;

	@ViewById(R.id.divider)
	View divider;

	@ViewById(R.id.openCatalogue)
	RelativeLayout openCatalogue;

	@ViewById(R.id.titleContainer)
	LinearLayout titleContainer;



	/**
	 * Passed to the adapter constructor only when the adapter is first created, so it must be set
	 * before the first bind to affect the cards.
	 */
	private ThematicRes thematicRes;
	@Bean
	WebServerService webServerService;
	protected DailyLessonCardAdapter adapter;
	@Bean
	LessonManager lessonManager;
	/**
	 * Created once and reused across rebinds; it looks up the card by position in the adapter at
	 * click time, so it always reads the current list.
	 */
	protected DailyLessonItemClickListener dailyLessonItemClickListener;
	/**
	 * Stays 0 until a lesson actually starts from this view; the close-event handler and
	 * reFetchLesson both read it.
	 */
	private int openedItemPosition;
	private LessonRecommendationsManager lessonRecommendationsManager;
	/**
	 * Set when the catalogue is opened and cleared only in onAttachedToWindow, so taps are ignored
	 * until the view is attached again.
	 */
	private boolean openCatalogueInProgress;
	/**
	 * When true, close events never trigger a refetch.
	 */
	private boolean onIsland;

	/**
	 * Builds an ACTION_VIEW intent for the url. If the package named in the literal is installed
	 * and enabled, the url is wrapped in the app-specific URI prefix instead. If it is not
	 * installed, the NameNotFoundException is swallowed and the plain url is used.
	 */
	public static Intent newFacebookIntent(PackageManager pm, String url) {
		Uri uri = Uri.parse(url);
		try {
			ApplicationInfo applicationInfo = pm.getApplicationInfo("com.ghost.android", 0);
			if (applicationInfo.enabled) {
				uri = Uri.parse("fb://facewebmodal/f?href=" + url);
			}
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return new Intent(Intent.ACTION_VIEW, uri);
	}

	public LessonRecommendationsView(Context context) {
		super(context);
	}

	public LessonRecommendationsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LessonRecommendationsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The background colour is applied only if root is already bound; otherwise the theme is only
	 * stored.
	 */
	public void setThematicRes(ThematicRes res) {
		this.thematicRes = res;
		if (root != null && res != null) {
			root.setBackgroundColor(getResources().getColor(res.getPrimaryColorRes()));
		}
	}

	public void setOnIsland(boolean value) {
		this.onIsland = value;
	}

	/**
	 * Both text views must be bound; before that the call does nothing.
	 */
	public void setTitle(String title, String subTitle){
		if (this.title!= null && this.subTitle !=null){
			this.title.setText(title);
			this.subTitle.setText(subTitle);
		}
	}

	/**
	 * Hides the section title, divider and catalogue button, removes the title's top padding and
	 * enlarges and recolours the title. Only weeklyLessonsSectionTitle is checked, so the other
	 * views are assumed bound whenever it is.
	 */
	private void restyleForIsland() {
		if(weeklyLessonsSectionTitle != null) {
			weeklyLessonsSectionTitle.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			openCatalogue.setVisibility(View.GONE);
			titleContainer.setPadding(titleContainer.getPaddingLeft(), 0, titleContainer.getPaddingRight(), titleContainer.getPaddingBottom());
			subTitle.setPadding(subTitle.getPaddingLeft(),Math.round(getResources().getDimension(R.dimen._4sdp)),subTitle.getPaddingRight(),Math.round(getResources().getDimension(R.dimen._3sdp)));
			UiUtils.setMargin(root, null, Math.round(getResources().getDimension(R.dimen._5sdp)), null, null);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen._25ssp));
			CalligraphyUtils.applyFontToTextView(getContext(), title, MEDIUM_FONT_PATH);
			title.setTextColor(getResources().getColor(R.color.island_thematics_name_text_color));
			subTitle.setTextColor(getResources().getColor(R.color.island_thematics_name_text_color));
		}
	}

	/**
	 * INVISIBLE keeps the text and icon's space while the spinner shows, so the button keeps its
	 * size; the spinner itself is removed with GONE when not loading.
	 */
	private void setCatalogueButtonLoading(boolean loading) {
		openCatalogueText.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		openCatalogueIcon.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		openCatalogueLoading.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	/**
	 * A null list leaves the view untouched, with no title change and no restyle.
	 */
	public void bindForBonusLessons(List<LessonDTO> lessonDTOs, String subtitle) {
		if (lessonDTOs != null) {
			setTitle(getResources().getString(R.string.bonus_lessons_title), subtitle);
			bindRecyclerView(lessonDTOs);
			restyleForIsland();
		}
	}

	/**
	 * The card names double as action keys: the ON_FOLLOW_US branch compares each clicked card's
	 * name against these same strings.
	 */
	public void bindForFollowUs() {
		setTitle(getResources().getString(R.string.follow_us_title), getResources().getString(R.string.follow_us_description));
		restyleForIsland();
		List<LessonDTO> lessonDTOs = new ArrayList<>();
		lessonDTOs.add(new LessonDTO(LessonCardView.CardType.FOLLOW_US_CARD, getResources().getString(R.string.follow_us_invite_title)));
		lessonDTOs.add(new LessonDTO(LessonCardView.CardType.FOLLOW_US_CARD, getResources().getString(R.string.follow_us_facebook_title)));
		lessonDTOs.add(new LessonDTO(LessonCardView.CardType.FOLLOW_US_CARD, getResources().getString(R.string.follow_us_instagram_title)));
		bindRecyclerView(lessonDTOs);
	}

	/**
	 * Unlike the bonus and follow-us modes, this keeps the default styling and shows the category
	 * name above the row.
	 */
	public void bindForLessonRecommendation(LessonRecommendationsDTO lessonRecommendationsDTO) {
		if (lessonRecommendationsDTO != null) {
			weeklyLessonsSectionTitle.setText(lessonRecommendationsDTO.getCategoryName());
			setTitle(lessonRecommendationsDTO.getTitle(), lessonRecommendationsDTO.getDescription());
			bindRecyclerView(lessonRecommendationsDTO.getLessons());
		}
	}

	/**
	 * The first call sets up a horizontal LinearLayoutManager, fixed size, no item animator and
	 * stable ids; later calls only clear the adapter. In both cases the new list is then added.
	 * The adapter's addNewItems is replaced by a no-op.
	 */
	public void bindRecyclerView(List<LessonDTO> lessonDTOs) {
		if (adapter == null) {
			adapter = new DailyLessonCardAdapter(thematicRes) {
				public void addNewItems(int customPage) {
					// Do not call super
				}
			};
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
			weeklyLessonRecycleView.setLayoutManager(linearLayoutManager);
			weeklyLessonRecycleView.setHasFixedSize(true);
			weeklyLessonRecycleView.setItemAnimator(null);
			// Stable ids must be enabled before setAdapter; RecyclerView rejects the change once
			// an adapter has observers.
			adapter.setHasStableIds(true);
			weeklyLessonRecycleView.setAdapter(adapter);
		} else {
			// Clearing keeps the same adapter and listener, so a rebind replaces the items without
			// rewiring the RecyclerView.
			adapter.clear();
		}

		if (dailyLessonItemClickListener == null) {
			dailyLessonItemClickListener = new DailyLessonItemClickListener() {
				@Override
				public void onClick(final View view, final int position, DailyLessonBasicCardView.ClickAction action) {

			// May be null. Each action checks before using it.
			LessonDTO lesson = adapter.getItem(position);
			// Fired on every click, before any check, even when the lesson is null or the click is
			// later ignored.
			ServiceBus.triggerEvent(new LessonRecommendationItemViewClickedEvent());
			switch (action) {
				case OPEN_LESSON:
					// Tutorial cards, skeleton placeholders and cards with id 0 cannot be opened.
					if (lesson == null ||  lesson.getCardType().equals(LessonCardView.CardType.TUTORIAL_CARD) || lesson.isSkeleton() || lesson.getId() == 0)
						return;

					int requestCode;

					if (lesson.getLessonType().equals(LessonType.BONUS_LESSON)) {
						requestCode = RESOLVE_BONUS_LESSON;
					} else {
						requestCode = RESOLVE_DAILY_LESSON;
					}

					lessonManager.startLesson(LessonRecommendationsView.this.getContext(),
							lesson, requestCode,
							new LessonManager.LessonCallback() {
								@Override
								public void onLessonStarted() {
									// Recorded only on an actual start, so clicking a locked
									// lesson never moves the refetch target.
									openedItemPosition = position;
								}

								@Override
								public void onLessonLocked() {
									// The cast assumes the clicked view is a
									// DailyLessonBasicCardView; only bonus lessons shake.
									if (lesson.getLessonType().equals(LessonType.BONUS_LESSON)) {
										((DailyLessonBasicCardView) view).shakeStarAnim();
									}
									if (lessonRecommendationsManager != null) {
										lessonRecommendationsManager.onLockedLessonClick();
									}
								}
							});
					break;
				case INFO:
					if (lesson == null) {
						return;
					}
					// A locked bonus lesson shakes and stops here; other lesson types open the
					// details screen even when locked.
					if (lesson.getLessonType().equals(LessonType.BONUS_LESSON)) {
						if ((lesson.getSubscriptionState() != null &&
								lesson.getSubscriptionState().equals(SubscriptionState.LOCKED))) {

							((DailyLessonBasicCardView) view).shakeStarAnim();
							return;
						}
					}

					// Completed means bestResult > 0. Locked is true for LOCKED and also for a
					// null subscription state, so a lesson with no state opens as locked.
					LessonDetailsActivity_.intent(getContext())
							.lessonId(lesson.getId())
							.lessonType(lesson.getLessonType())
							.lessonCompleted(lesson.getBestResult() > 0)
							.lessonLocked((lesson.getSubscriptionState() == null ||
									lesson.getSubscriptionState().equals(SubscriptionState.LOCKED)))
							.lessonName(lesson.getName())
							.start();
					break;
				case ON_FOLLOW_US:
					if (lesson == null) {
						return;
					}
					// The follow-us target is chosen by matching the card name to the resource
					// titles; a name matching none does nothing.
					if (lesson.getName().equals(getResources().getString(R.string.follow_us_facebook_title))) {
						Intent intent = newFacebookIntent(getContext().getPackageManager(), getResources().getString(R.string.facebook_link));
						getContext().startActivity(intent);
					} else if (lesson.getName().equals(getResources().getString(R.string.follow_us_instagram_title))) {
						Uri uri = Uri.parse(getResources().getString(R.string.instagram_link));
						Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
						// Restricting the intent to the named package makes startActivity throw
						// ActivityNotFoundException when that app is absent. The catch then opens
						// the same link for any handler.
						likeIng.setPackage("com.instagram.android");
						try {
							getContext().startActivity(likeIng);
						} catch (ActivityNotFoundException e) {
							getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.instagram_link))));
						}
					} else if (lesson.getName().equals(getResources().getString(R.string.follow_us_invite_title))) {
						// Any analytics exception is swallowed so that it cannot block opening the
						// contacts screen.
						try {
							AnalyticsManager_.getInstance_(getContext()).trackEvent(AnalyticsManager.CTAEvent.INVITE_BANNER_FOLLOW);
						} catch (Exception ignored) {

						}
						ContactsActivity_.intent(getContext()).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
					}
					break;
			}
				}
			};

			adapter.setClickListener(dailyLessonItemClickListener);
		}

		// The whole list is redrawn after every bind, because the new items replace all old ones.
		adapter.addAll(lessonDTOs);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The guard and spinner are set before the activity starts; both are reset only by
	 * onAttachedToWindow.
	 */
	@Click(R.id.openCatalogue)
	void openCatalouge() {
		if (!openCatalogueInProgress) {
			openCatalogueInProgress = true;
			setCatalogueButtonLoading(true);
			LessonCatalogueActivity_.intent(getContext()).start();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Each attach resets the catalogue button and its guard, so a view attached again after
		// opening the catalogue accepts taps again.
		setCatalogueButtonLoading(false);
		openCatalogueInProgress = false;
		// Paired with the unregister in onDetachedFromWindow, so events reach this view only while
		// it is attached.
		ServiceBus.register(this);
	}


	@Subscribe
	public void onDailyLessonCloseEvent(DailyLessonCloseEvent event) {
		// Refetches the card at openedItemPosition, which is 0 if no lesson was started from this
		// view; a view with no card there has nothing to refetch.
		if (!onIsland && event.getResultCode().equals(DailyLessonCloseEvent.ResultCode.SUCCESS)
				&& adapter != null && adapter.getItem(openedItemPosition) != null) {
			// The card is refetched by the id of the item currently at openedItemPosition.
			reFetchLesson(adapter.getItem(openedItemPosition).getId());
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ServiceBus.unregister(this);
	}


	@Background
	void reFetchLesson(final int lessonId) {
		webServerService.getLesson(lessonId, new Callback<LessonDTO>() {
			@Override
			public void success(LessonDTO lessonDTO, Response response) {
				adapter.refresh(openedItemPosition, lessonDTO);
				adapter.notifyItemChanged(openedItemPosition);
			}

			@Override
			public void failure(RetrofitError error) {
			}
		});
	}

	public void setLessonRecommendationsManager(LessonRecommendationsManager lessonRecommendationsManager) {
		this.lessonRecommendationsManager = lessonRecommendationsManager;
	}
}
