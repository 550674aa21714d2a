/*
 * Records, as plain strings, which classes hold injection points and which members of those
 * classes are injected. Each override fills a collection the caller passes in. Injected fields are
 * grouped first by annotation name and then by declaring class. Injected constructor signatures
 * are grouped the same way. Two flat sets list the classes holding any injection point and the
 * type names that may be bound. The methods share no state and can run in any order; each only
 * adds entries to, or overwrites entries in, the collection it receives, and every entry is a
 * hard-coded literal that must be edited together with the annotated classes it describes.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Extends the framework's annotation database and overrides its fill methods with fixed data; it
 * declares no fields of its own.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {
	/**
	 * Fills a map of something like this:
	 * 
	 * {
	 *     "roboguice.inject.InjectView": {
	 *         "com.jalnodor.app.activity.SampleActivity": {
	 *             "button",
	 *             "buttone_close"
	 *         }
	 *     },
	 *     ...
	 * }
	 */
	@Override
	public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {
		// Both locals are reused for each of the three annotation blocks below:
		// annotationClassName picks the outer key, and the map variable points at the inner map
		// that the following puts write into.
		String annotationClassName;
		Map<String, Set<String>> mapClassWithInjectionNameToFieldSet;

		annotationClassName = "roboguice.inject.InjectView";
		// Get-or-create: an inner map already stored for this annotation is reused, so entries the
		// caller placed for other classes survive. A missing key gets a new map, stored before it
		// is filled, so the later puts land in the caller's structure rather than a detached copy.
		mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
		if (mapClassWithInjectionNameToFieldSet == null) {
			mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
		}

		Set<String> injectedFieldsInBookmarkOverviewActivity = new HashSet<String>();
		injectedFieldsInBookmarkOverviewActivity.add("bookMarkGrid");
		// put replaces rather than merges: if the caller's inner map already held a set for this
		// class, that set is dropped in favour of this one-element set.
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.BookmarkOverviewActivity", injectedFieldsInBookmarkOverviewActivity);

		Set<String> injectedFieldsInTutorialActivity = new HashSet<String>();
		injectedFieldsInTutorialActivity.add("viewPager");
		injectedFieldsInTutorialActivity.add("btnPrevious");
		injectedFieldsInTutorialActivity.add("btnNext");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.TutorialActivity", injectedFieldsInTutorialActivity);

		Set<String> injectedFieldsInTableOfContentsActivity = new HashSet<String>();
		injectedFieldsInTableOfContentsActivity.add("overlayLeft");
		injectedFieldsInTableOfContentsActivity.add("tocTitleContainer");
		injectedFieldsInTableOfContentsActivity.add("subTitle");
		injectedFieldsInTableOfContentsActivity.add("text");
		injectedFieldsInTableOfContentsActivity.add("title");
		injectedFieldsInTableOfContentsActivity.add("overlayRight");
		injectedFieldsInTableOfContentsActivity.add("viewPager");
		injectedFieldsInTableOfContentsActivity.add("nextButton");
		injectedFieldsInTableOfContentsActivity.add("previousButton");
		// Nine field names for one class. The same class name is used again under the other two
		// annotations with different sets; these do not collide because each annotation has its
		// own inner map.
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.TableOfContentsActivity", injectedFieldsInTableOfContentsActivity);

		Set<String> injectedFieldsInChannelActivity = new HashSet<String>();
		injectedFieldsInChannelActivity.add("issuesGrid");
		injectedFieldsInChannelActivity.add("container");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.ChannelActivity", injectedFieldsInChannelActivity);

		
		Set<String> injectedFieldsInIssueActivity = new HashSet<String>();
		injectedFieldsInIssueActivity.add("drawingView");
		injectedFieldsInIssueActivity.add("videoHolder");
		injectedFieldsInIssueActivity.add("videoView");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.IssueActivity", injectedFieldsInIssueActivity);

		Set<String> injectedFieldsInBookmarkActivity = new HashSet<String>();
		injectedFieldsInBookmarkActivity.add("scrollview");
		injectedFieldsInBookmarkActivity.add("issueDescription");
		injectedFieldsInBookmarkActivity.add("bookmarkScrollview");
		injectedFieldsInBookmarkActivity.add("issueInfoContainer");
		injectedFieldsInBookmarkActivity.add("issuePreviewBackground");
		injectedFieldsInBookmarkActivity.add("issueTitle");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.BookmarkActivity", injectedFieldsInBookmarkActivity);

		Set<String> injectedFieldsInFileShareActivity = new HashSet<String>();
		injectedFieldsInFileShareActivity.add("addContact");
		injectedFieldsInFileShareActivity.add("receiver");
		injectedFieldsInFileShareActivity.add("container");
		injectedFieldsInFileShareActivity.add("textInput");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.FileShareActivity", injectedFieldsInFileShareActivity);
		
		// The second block repeats the get-or-create step for the @Inject annotation. After
		// reassignment the variable no longer refers to the InjectView map, so every put below
		// goes only to the @Inject map.
		annotationClassName = "com.google.inject.Inject";
		mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
		if (mapClassWithInjectionNameToFieldSet == null) {
			mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
		}
		// PageFragment appears only in this block among the field entries, with a single injected
		// field.
		Set<String> injectedFieldsInPageFragment = new HashSet<String>();
		injectedFieldsInPageFragment.add("jalnodorApi");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.fragment.PageFragment", injectedFieldsInPageFragment);
		
		Set<String> injectedFieldsInTableOfContentsActivity2 = new HashSet<String>();
		injectedFieldsInTableOfContentsActivity2.add("gson");
		// TableOfContentsActivity gets a separate set here; adding gson to the earlier InjectView
		// set would record it under the wrong annotation instead.
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.TableOfContentsActivity", injectedFieldsInTableOfContentsActivity2);
		
		Set<String> injectedFieldsInChannelActivity2 = new HashSet<String>();
		injectedFieldsInChannelActivity2.add("jalnodorApi");
		injectedFieldsInChannelActivity2.add("gson");
		// Two names here, jalnodorApi and gson, under the same class key as the two-field
		// InjectView entry but a different outer key.
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.ChannelActivity", injectedFieldsInChannelActivity2);
		
		Set<String> injectedFieldsInIssueActivity2 = new HashSet<String>();
		injectedFieldsInIssueActivity2.add("gson");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.IssueActivity", injectedFieldsInIssueActivity2);
		
		Set<String> injectedFieldsInBookmarkActivity2 = new HashSet<String>();
		injectedFieldsInBookmarkActivity2.add("gson");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.BookmarkActivity", injectedFieldsInBookmarkActivity2);
		
		Set<String> injectedFieldsInFileShareActivity2 = new HashSet<String>();
		injectedFieldsInFileShareActivity2.add("gson");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.FileShareActivity", injectedFieldsInFileShareActivity2);

		// Third block, for injected extras, again via get-or-create. Every class listed in this
		// block includes channelToken, and PrivacyPolicyActivity appears among the field entries
		// only here.
		annotationClassName = "roboguice.inject.InjectExtra";
		mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
		if (mapClassWithInjectionNameToFieldSet == null) {
			mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
		}
		Set<String> injectedFieldsInBookmarkOverviewActivity2 = new HashSet<String>();
		injectedFieldsInBookmarkOverviewActivity2.add("channelToken");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.BookmarkOverviewActivity", injectedFieldsInBookmarkOverviewActivity2);
		
		Set<String> injectedFieldsInPrivacyPolicyActivity = new HashSet<String>();
		injectedFieldsInPrivacyPolicyActivity.add("channelToken");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.PrivacyPolicyActivity", injectedFieldsInPrivacyPolicyActivity);
		
		Set<String> injectedFieldsInTutorialActivity2 = new HashSet<String>();
		injectedFieldsInTutorialActivity2.add("channelToken");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.TutorialActivity", injectedFieldsInTutorialActivity2);
		
		Set<String> injectedFieldsInTableOfContentsActivity3 = new HashSet<String>();
		injectedFieldsInTableOfContentsActivity3.add("issueId");
		injectedFieldsInTableOfContentsActivity3.add("layerId");
		injectedFieldsInTableOfContentsActivity3.add("channelToken");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.TableOfContentsActivity", injectedFieldsInTableOfContentsActivity3);
		
		Set<String> injectedFieldsInChannelActivity3 = new HashSet<String>();
		injectedFieldsInChannelActivity3.add("channelToken");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.ChannelActivity", injectedFieldsInChannelActivity3);
		
		Set<String> injectedFieldsInIssueActivity3 = new HashSet<String>();
		injectedFieldsInIssueActivity3.add("isExcerpt");
		injectedFieldsInIssueActivity3.add("targetId");
		injectedFieldsInIssueActivity3.add("issueId");
		injectedFieldsInIssueActivity3.add("channelToken");
		// IssueActivity ends up with three sets across the three blocks: three view fields, one
		// @Inject field and these four extras.
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.IssueActivity", injectedFieldsInIssueActivity3);
		
		Set<String> injectedFieldsInBookmarkActivity3 = new HashSet<String>();
		injectedFieldsInBookmarkActivity3.add("issueId");
		injectedFieldsInBookmarkActivity3.add("channelToken");
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.BookmarkActivity", injectedFieldsInBookmarkActivity3);
		
		Set<String> injectedFieldsInFileShareActivity3 = new HashSet<String>();
		injectedFieldsInFileShareActivity3.add("issueId");
		injectedFieldsInFileShareActivity3.add("channelToken");
		// FileShareActivity's extras match BookmarkActivity's, but each class gets its own set, so
		// changing one does not touch the other.
		mapClassWithInjectionNameToFieldSet.put("com.jalnodor.app.activity.FileShareActivity", injectedFieldsInFileShareActivity3);
		
	}

	/**
	 * Leaves the map untouched, so no method-level injection points are recorded for any class.
	 */
	@Override
	public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
	}

	@Override
	public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
		String annotationClassName;
		Map<String, Set<String>> mapClassWithInjectionNameToConstructorSet;
		
		annotationClassName = "com.google.inject.Inject";
		mapClassWithInjectionNameToConstructorSet = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(annotationClassName);
		if (mapClassWithInjectionNameToConstructorSet == null) {
			mapClassWithInjectionNameToConstructorSet = new HashMap<String, Set<String>>();
			mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(annotationClassName, mapClassWithInjectionNameToConstructorSet);
		}
	    
		Set<String> injectedConstructorsInDefaultJalnodorApi = new HashSet<String>();
		// Each entry is <init> followed by fully qualified parameter types, separated by colons.
		// This one describes a two-argument constructor taking the request factory and then a Gson
		// instance. A change to that constructor's parameter list needs this string changed to
		// match.
		injectedConstructorsInDefaultJalnodorApi.add("<init>:com.jalnodor.app.api.JalnodorApiRequestFactory:com.google.gson.Gson");
		mapClassWithInjectionNameToConstructorSet.put("com.jalnodor.app.api.impl.DefaultJalnodorApi", injectedConstructorsInDefaultJalnodorApi);

		Set<String> injectedConstructorsInDefaultJalnodorApiRequestFactory = new HashSet<String>();
		// Same format: a constructor taking HttpClient then Gson. Both types also appear in
		// fillBindableClasses.
		injectedConstructorsInDefaultJalnodorApiRequestFactory.add("<init>:org.apache.http.client.HttpClient:com.google.gson.Gson");
		mapClassWithInjectionNameToConstructorSet.put("com.jalnodor.app.api.impl.DefaultJalnodorApiRequestFactory", injectedConstructorsInDefaultJalnodorApiRequestFactory);
	
	}

	/**
	 * Adds eleven class names: the nine class keys used in the field maps plus the two used in the
	 * constructor map. A class newly added to either map needs a matching entry here.
	 */
	@Override
	public void fillClassesContainingInjectionPointSet( HashSet<String> classesContainingInjectionPoints ){

		// HashSet.add ignores duplicates, so a repeated name, or a second call with the same set,
		// leaves it unchanged.
		classesContainingInjectionPoints.add("com.jalnodor.app.fragment.PageFragment");
		classesContainingInjectionPoints.add("com.jalnodor.app.api.impl.DefaultJalnodorApi");
		classesContainingInjectionPoints.add("com.jalnodor.app.activity.BookmarkOverviewActivity");
		classesContainingInjectionPoints.add("com.jalnodor.app.activity.PrivacyPolicyActivity");
		classesContainingInjectionPoints.add("com.jalnodor.app.activity.TutorialActivity");
		classesContainingInjectionPoints.add("com.jalnodor.app.activity.TableOfContentsActivity");
		classesContainingInjectionPoints.add("com.jalnodor.app.activity.ChannelActivity");
		classesContainingInjectionPoints.add("com.jalnodor.app.api.impl.DefaultJalnodorApiRequestFactory");
		classesContainingInjectionPoints.add("com.jalnodor.app.activity.IssueActivity");
		classesContainingInjectionPoints.add("com.jalnodor.app.activity.BookmarkActivity");
		classesContainingInjectionPoints.add("com.jalnodor.app.activity.FileShareActivity");

	}

	/**
	 * Lists the type names that can be injected: widget and view types, the API and
	 * request-factory types, HttpClient, Gson, String, and the entries BOOLEAN and INT.
	 */
	@Override
	public void fillBindableClasses(HashSet<String> injectedClasses) {

		injectedClasses.add("android.widget.ImageButton");
		injectedClasses.add("com.jalnodor.app.api.JalnodorApiRequestFactory");
		// HttpClient and Gson are the parameter types named in the constructor signatures above,
		// so they are listed here alongside the API interface types.
		injectedClasses.add("org.apache.http.client.HttpClient");
		injectedClasses.add("android.widget.VideoView");
		// BOOLEAN and INT are stored in upper case exactly as written, unlike the fully qualified
		// class names around them.
		injectedClasses.add("BOOLEAN");
		injectedClasses.add("android.support.v4.view.ViewPager");
		injectedClasses.add("android.widget.HorizontalScrollView");
		injectedClasses.add("com.jalnodor.app.api.JalnodorApi");
		injectedClasses.add("java.lang.String");
		injectedClasses.add("com.google.gson.Gson");
		injectedClasses.add("android.view.View");
		injectedClasses.add("android.widget.TextView");
		injectedClasses.add("com.jalnodor.app.components.HeaderGridView");
		injectedClasses.add("com.jalnodor.app.components.DrawingView");
		injectedClasses.add("android.widget.Button");
		injectedClasses.add("INT");
		injectedClasses.add("android.widget.GridView");
		injectedClasses.add("android.widget.ListView");
		injectedClasses.add("android.widget.ImageView");
		injectedClasses.add("android.widget.EditText");
		injectedClasses.add("android.widget.LinearLayout");
		injectedClasses.add("android.widget.RelativeLayout");


		// FragmentManager classes are only bindable when the matching fragment library is present
		if (FragmentUtil.hasNative) {
			injectedClasses.add("android.app.FragmentManager");
		}

		// Checked independently of the native flag, so when both flags are true, both
		// FragmentManager names end up in the set.
		if (FragmentUtil.hasSupport) {
			injectedClasses.add("android.support.v4.app.FragmentManager");
		}
	}
}
