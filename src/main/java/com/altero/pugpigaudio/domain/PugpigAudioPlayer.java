/*
 * Static facade holding process-wide settings for the audio player: a context delegate, the
 * application id, notification, analytics and UI delegates, and a floater manager. Each delegate
 * starts as a do-nothing default, so the library can call them before the host replaces them
 * through the setters or setUp. setUp must run before getContext or getApplicationName, because
 * both dereference the context delegate directly. The floater methods do nothing until setUp has
 * created the floater manager.
 */
package com.altero.pugpigaudio.domain;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.button.MaterialButton;
import com.altero.pugpigaudio.analytics.AudioPlayerAnalytics;
import com.altero.pugpigaudio.service.ServiceNotificationDelegate;
import com.altero.pugpigaudio.ui.UIEventListener;
import com.altero.pugpigaudio.ui.actions.AudioActions;
import com.altero.pugpigaudio.ui.adapter.AudioItemAdapter;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;

import java.util.HashSet;

public class PugpigAudioPlayer {

  /**
   * Null until setUp runs; getContext and getApplicationName then throw NullPointerException, as
   * neither checks it.
   */
  private static ContextDelegate applicationContextDelegate;
  /**
   * Null until setUp; each floater method checks for null and silently does nothing in that case.
   */
  private static AudioFloaterManager audioFloaterManager;
  /**
   * Empty string until setUp stores the host's id.
   */
  public static String applicationId = "";

  /**
   * Default analytics in which every tracking method is empty, so tracking calls are ignored until
   * setAnalyticsManager installs a real implementation.
   */
  private static AudioPlayerAnalytics analyticsManager = new AudioPlayerAnalytics() {
    @Override
    public void trackAudioAddToQueue(AudioItem audioItem) {

    }

    @Override
    public void trackAudioClear() {

    }

    @Override
    public void trackAudioOfflineToggle(boolean offlineMode) {

    }

    @Override
    public void trackAudioPlay(AudioItem currentAudioItem, long position, long duration) {

    }

    @Override
    public void trackAudioTrackComplete(AudioItem audioItem, long duration) {

    }

    @Override
    public void trackAudioSkipNext(AudioItem audioItem, long position, long duration) {

    }

    @Override
    public void trackAudioSkipPrevious(AudioItem audioItem, long position, long duration) {

    }

    @Override
    public void trackAudioPause(AudioItem audioItem, long position, long duration) {

    }

    @Override
    public void trackAudioPlayerAppear(Activity activity) {

    }

    @Override
    public void trackAudioStartedPlaying(AudioItem audioItem, long position, long duration) {

    }
  };

  /**
   * Default listener: every getter returns null and every callback is empty, so callers get no
   * floater view, intent or dialog text until setUIEventListener installs a host listener.
   */
  private static UIEventListener uiEventListener = new UIEventListener() {
    @Override
    public View getAudioFloater(Context context) {
      return null;
    }

    @Override
    public PendingIntent getAudioNotificationPendingIntent() {
      return null;
    }

    @Override
    public AudioPlayerFragment.AlertDialogText getClearAllAlertDialogText() {
      return null;
    }

    @Override
    public AudioPlayerFragment.AlertDialogText getTrackSelectedAlertDialogText() {
      return null;
    }

    @Override
    public void onAudioPlayerCreated(AudioPlayerFragment fragment) {

    }

    @Override
    public void onOpenAudioPlayer(Context context) {

    }

    @Override
    public void onPlaybackRateUpdated(MaterialButton btnPlaybackRate, float playbackRate) {

    }

    @Override
    public void onDismissAudioFloater(ImageView imageView) {

    }

    @Override
    public void onQueuedHeaderCreated(AudioItemAdapter.HeaderViewHolder holder) {

    }

    @Override
    public void onQueuedAudioCreated(AudioItemAdapter.AudioViewHolder holder) {

    }

    @Override
    public void onHistoryHeaderCreated(AudioItemAdapter.HeaderViewHolder holder) {

    }

    @Override
    public void onHistoryAudioCreated(AudioItemAdapter.AudioViewHolder holder) {

    }

    @Override
    public void onEmptyQueueCreated(AudioItemAdapter.EmptyQueueHolder holder) {

    }

    @Override
    public void onActionsPopupCreated(AudioActions actionsPopup) {

    }

    @Override
    public void onArticleActionsPopupCreated(AudioActions actionsBottomSheet) {

    }
  };

  /**
   * Default notification delegate returning 0 for the icon, null for the image and empty channel
   * names; setUp overwrites it with whatever delegate is passed.
   */
  private static ServiceNotificationDelegate serviceNotificationDelegate = new ServiceNotificationDelegate() {
    @Override
    public int getSmallIcon() {
      return 0;
    }

    @Override
    public Bitmap getFallbackImage() {
      return null;
    }

    @Override
    public String getAudioPlayerChannelName() {
      return "";
    }

    @Override
    public String getDownloaderChannelName() {
      return "";
    }
  };

  /**
   * Supplies the Context on demand; it may return null, which getApplicationName turns into a null
   * result.
   */
  public interface ContextDelegate {
    Context getContext();
  }

  /**
   * Builds a floater for the given activity, passing true; ignored before setUp.
   */
  public static void addAudioActionButtonToActivity(Activity activity) {
    if (null != audioFloaterManager) {
      audioFloaterManager.createFloaterForActivity(activity, true);
    }
  }

  public static AudioPlayerAnalytics getAnalyticsManager() {
    return PugpigAudioPlayer.analyticsManager;
  }

  /**
   * Resolves the app label: a nonzero labelRes is looked up as a string resource, while 0 means
   * the label was set as a literal, so nonLocalizedLabel is used.
   */
  public static String getApplicationName() {
    Context context = applicationContextDelegate.getContext();
    if (context == null) {
      return null;
    }

    ApplicationInfo applicationInfo = context.getApplicationInfo();
    int stringId = applicationInfo.labelRes;
    return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);

  }

  public static Context getContext() {
    return applicationContextDelegate.getContext();
  }

  public static ServiceNotificationDelegate getServiceNotificationDelegate() {
    return PugpigAudioPlayer.serviceNotificationDelegate;
  }

  public static UIEventListener getUIEventListener() {
    return PugpigAudioPlayer.uiEventListener;
  }

  public static void setAnalyticsManager(AudioPlayerAnalytics analyticsManager) {
    PugpigAudioPlayer.analyticsManager = analyticsManager;
  }

  /**
   * Forwards to the floater manager; ignored before setUp.
   */
  public static void setFloaterVisibilityForActivity(Activity activity, boolean shouldShowFloater) {
    if (null != audioFloaterManager) {
      audioFloaterManager.setFloaterVisibilityForActivity(activity, shouldShowFloater);
    }
  }

  public static void setUIEventListener(UIEventListener uiEventListener) {
    PugpigAudioPlayer.uiEventListener = uiEventListener;
  }

  /**
   * Calls {@link #setUp(ContextDelegate, String, ServiceNotificationDelegate, HashSet)}
   * with {@code null} for the activities into which a floater is supported.
   */
  public static void setUp(final ContextDelegate applicationContextDelegate, String applicationId, final ServiceNotificationDelegate serviceNotificationDelegate) {
    setUp(applicationContextDelegate, applicationId, serviceNotificationDelegate, null);
  }

  /**
   * Sets up and configures the audio player for use in an application.
   *
   * @param applicationContextDelegate  Delegate that provides the application context.
   * @param applicationId               The identifier for the application.
   * @param serviceNotificationDelegate Delegate that provides notification-related information.
   * @param supportedActivityClasses    A collection of activity classes where the audio floater should be available.
   */
  public static void setUp(
    final ContextDelegate applicationContextDelegate,
    String applicationId,
    final ServiceNotificationDelegate serviceNotificationDelegate,
    HashSet<Class<? extends Activity>> supportedActivityClasses
  ) {
    // Every call replaces all three values and builds a new floater manager, so calling setUp
    // again drops any floater state held by the previous manager.
    PugpigAudioPlayer.applicationContextDelegate = applicationContextDelegate;
    PugpigAudioPlayer.applicationId = applicationId;
    PugpigAudioPlayer.serviceNotificationDelegate = serviceNotificationDelegate;
    audioFloaterManager = new AudioFloaterManager(supportedActivityClasses);
  }

  /**
   * Forwarded only once setUp has created the manager.
   */
  public static void updateFloaterPaddingBottomForActivity(Activity activity, int paddingBottom) {
    if (null != audioFloaterManager) {
      audioFloaterManager.updateFloaterPaddingBottomForActivity(activity, paddingBottom);
    }
  }

  public static void updateFloaterPaddingTopForActivity(Activity activity, int paddingTop) {
    if (null != audioFloaterManager) {
      audioFloaterManager.updateFloaterPaddingTopForActivity(activity, paddingTop);
    }
  }
}
