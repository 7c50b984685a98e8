package app.ads;

import com.pelnevex.dictionary.albanian.R;

/**
 * The app's id resource ids under the names the code uses.
 */
public final class IdRes {

    public static final int actionBar = R.id.actionBar;
    public static final int action_settings = R.id.action_settings;
    public static final int action_support = R.id.action_support;
    public static final int adView = R.id.adView;
    public static final int admobView = R.id.admobView;
    public static final int back = R.id.back;
    public static final int backImageSearch = R.id.backImageSearch;
    public static final int bottomView = R.id.bottomView;
    public static final int camera = R.id.camera;
    public static final int camera_drawer_fragment = R.id.camera_drawer_fragment;
    public static final int camera_drawer_fragment_container = R.id.camera_drawer_fragment_container;
    public static final int cancel = R.id.cancel;
    public static final int changeLayout = R.id.changeLayout;
    public static final int closeImage = R.id.closeImage;
    public static final int copy = R.id.copy;
    public static final int deleteEntryText = R.id.deleteEntryText;
    public static final int deleteSubTitle = R.id.deleteSubTitle;
    public static final int drawer_layout = R.id.drawer_layout;
    public static final int emptySpaceLinearLayout = R.id.emptySpaceLinearLayout;
    public static final int emptyView = R.id.emptyView;
    public static final int explanationImageView = R.id.explanationImageView;
    public static final int facebookPage = R.id.facebookPage;
    public static final int facebookShare = R.id.facebookShare;
    public static final int firstLanguage = R.id.firstLanguage;
    public static final int fontTitle = R.id.fontTitle;
    public static final int forward = R.id.forward;
    public static final int home = R.id.home;
    public static final int homeTopView = R.id.homeTopView;
    public static final int imageView = R.id.imageView;
    public static final int indexWord = R.id.indexWord;
    public static final int languageImageView = R.id.languageImageView;
    public static final int languageTitle = R.id.languageTitle;
    public static final int loadingAlert = R.id.loadingAlert;
    public static final int main_image = R.id.main_image;
    public static final int more = R.id.more;
    public static final int motionLayout = R.id.motionLayout;
    public static final int nameTextView = R.id.nameTextView;
    public static final int ok = R.id.ok;
    public static final int ourWebsite = R.id.ourWebsite;
    public static final int progressBar = R.id.progressBar;
    public static final int radioGroup = R.id.radioGroup;
    public static final int rate = R.id.rate;
    public static final int recyclerView = R.id.recyclerView;
    public static final int removeAds = R.id.removeAds;
    public static final int rootLayout = R.id.rootLayout;
    public static final int root_layout = R.id.root_layout;
    public static final int search = R.id.search;
    public static final int searchEditText = R.id.searchEditText;
    public static final int searchImage = R.id.searchImage;
    public static final int searchImageHistory = R.id.searchImageHistory;
    public static final int searchLayout = R.id.searchLayout;
    public static final int searchTop = R.id.searchTop;
    public static final int secondLanguage = R.id.secondLanguage;
    public static final int settings = R.id.settings;
    public static final int speakText = R.id.speakText;
    public static final int speakTranslatedText = R.id.speakTranslatedText;
    public static final int starting = R.id.starting;
    public static final int subTitle = R.id.subTitle;
    public static final int switchButton = R.id.switchButton;
    public static final int templateView = R.id.templateView;
    public static final int textToTranslate = R.id.textToTranslate;
    public static final int title = R.id.title;
    public static final int titleTextView = R.id.titleTextView;
    public static final int translate = R.id.translate;
    public static final int translatedText = R.id.translatedText;
    public static final int voiceImage = R.id.voiceImage;
    public static final int voiceSearch = R.id.voiceSearch;
    public static final int webView = R.id.webView;
    public static final int viewPager = R.id.viewPager;
    public static final int tabLayout = R.id.tabLayout;
    public static final int navigation_drawer = R.id.navigation_drawer;
    public static final int detailText = R.id.detailText;
    public static final int favorite = R.id.favorite;
}
