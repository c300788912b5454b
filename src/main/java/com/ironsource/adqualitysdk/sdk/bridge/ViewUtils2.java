/*
 * Searches Android view trees for views of a requested class and adds them to a caller-supplied
 * list. A view matches when it is of the right type, its id appears in an optional id list, its
 * class name is not excluded and, optionally, that name starts with a given prefix. The activity
 * entry points first search an optional container view, then climb from the content view to the
 * window's top ViewGroup. From there collectMatching walks depth-first, and matchesView acts as
 * the filter. Smaller helpers find a view's root, the Activity that owns it, and whether it is
 * visible on screen.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class ViewUtils2 {

    /**
     * Shared scratch rectangle, overwritten on every isVisibleOnScreen call.
     */
    private static Rect tempRect = new Rect();

    public static View getContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Passes stop-at-first with nested-match search off; returns null when no view matches.
     */
    public static <E extends View> E findFirstInActivity(Activity activity, Class<E> target,
                                                         int containerId, List<String> excludedClasses, String classPrefix) {
        List<E> views = new ArrayList<>();
        collectFromActivity(activity, target, containerId, classPrefix, true, false, null, excludedClasses, views);
        return !views.isEmpty() ? views.get(0) : null;
    }

    /**
     * Uses -1 as the container and no class-name prefix, so every matching view in the window is
     * collected.
     */
    public static <E extends View> void collectInActivity(Activity activity, Class<E> targetClass, boolean includeFragments, List<Integer> rootIds, List<String> excludeClasses, List<E> result) {
        collectFromActivity(activity, targetClass, -1, null, false, includeFragments, rootIds, excludeClasses, result);
    }

    public static <E extends View> void collectFromActivity(Activity activity, Class<E> targetClass, int fragmentContainerId, String layoutId,
                                                            boolean stopAtFirstMatch, boolean shouldCollectFromFragments, List<Integer> targetIds, List<String> excludedClasses, List<E> result) {
        // -1 means no container view was given, so only the content hierarchy is searched
        if (fragmentContainerId != -1) {
            View containerView = activity.findViewById(fragmentContainerId);
            // The container itself is checked by type alone, without the id, exclusion or prefix
            // filters; a missing container gives null and adds nothing.
            if (targetClass.isInstance(containerView)) {
                result.add(targetClass.cast(containerView));
                if (stopAtFirstMatch) {
                    return;
                }
            }

            collectMatching(containerView, targetClass, layoutId, stopAtFirstMatch, shouldCollectFromFragments, targetIds, excludedClasses, result);
            if (result.size() > 0 && stopAtFirstMatch) {
                return;
            }
        }

        // When stopAtFirstMatch is false, this search runs as well, so views under the container
        // can be added to result a second time, since result is never de-duplicated.
        View rootContent = activity.findViewById(android.R.id.content);

        if (rootContent != null) {
            collectFromRoot(rootContent, targetClass, layoutId, stopAtFirstMatch, shouldCollectFromFragments, targetIds, excludedClasses, result);
        }
    }

    private static <E extends View> void collectFromRoot(View hierarchyRoot, Class<E> clazz, String resourceName, boolean expectFirstOnly, boolean includeFragments, List<Integer> targetViewIds, List<String> targetClassIds, List<E> result) {
        // Climbs only while the parent is a ViewGroup, so the search starts at the topmost
        // ViewGroup and covers the whole window rather than just the content view.
        while (hierarchyRoot.getParent() != null && hierarchyRoot.getParent() instanceof ViewGroup) {
            hierarchyRoot = (View) hierarchyRoot.getParent();
        }

        collectMatching(hierarchyRoot, clazz, resourceName, expectFirstOnly, includeFragments, targetViewIds, targetClassIds, result);
    }

    /**
     * Returns null when no descendant matches; no id or class filters are applied.
     */
    public static <E extends View> E findFirstView(View hierarchyRoot, Class<E> targetType, boolean includeFragments) {
        List<E> targetViews = new ArrayList<>();
        collectChildViews(hierarchyRoot, targetType, true, includeFragments, null, null, targetViews);
        return targetViews.isEmpty() ? null : targetViews.get(0);
    }

    public static <E extends View> void collectChildViews(View hierarchyRoot, Class<E> targetType, boolean stopOnFirst, boolean includeFragments, List<Integer> targetIds, List<String> excludedClassNames, List<E> result) {
        collectMatching(hierarchyRoot, targetType, null, stopOnFirst, includeFragments, targetIds, excludedClassNames, result);
    }


    /**
     * Only descendants are tested, not hierarchyRoot itself. A matching view's children are
     * searched only when includeFragments is true, while non-matching views are always searched.
     * For example, with root, then A (no match), then B (match) and stopOnFirst set, the recursion
     * into A adds B and the root level returns on seeing size 1. Any entries already in result
     * also trigger that early return.
     */
    public static <E extends View> void collectMatching(View hierarchyRoot, Class<E> targetType, String resourceName, boolean stopOnFirst, boolean includeFragments, List<Integer> targetIds, List<String> excludedClasses, List<E> result) {
        if (hierarchyRoot instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) hierarchyRoot;

            for (int index = 0; index < viewGroup.getChildCount(); ++index) {
                View currentView = viewGroup.getChildAt(index);

                if (matchesView(currentView, targetType, resourceName, targetIds, excludedClasses)) {
                    result.add(targetType.cast(currentView));
                    if (stopOnFirst) {
                        return;
                    }

                    if (includeFragments) {
                        collectMatching(currentView, targetType, resourceName, stopOnFirst, includeFragments, targetIds, excludedClasses, result);
                    }
                } else {
                    collectMatching(currentView, targetType, resourceName, stopOnFirst, includeFragments, targetIds, excludedClasses, result);
                    if (result != null && result.size() > 0 && stopOnFirst) {
                        return;
                    }
                }

            }
        }

    }

    public static <E extends View> boolean matchesView(View view, Class<E> clazz, String viewId, List<Integer> interceptedIds, List<String> requiredClasses) {
        // An empty or null id list accepts any id, exclusion needs an exact class-name match, and
        // viewId is compared as a prefix of the fully qualified class name.
        return clazz.isInstance(view) && (ViewUtils2.isNullOrEmpty(interceptedIds) || interceptedIds.contains(view.getId())) && !ViewUtils2.isExcluded(requiredClasses, view) && (viewId == null || view.getClass().getName().startsWith(viewId));
    }


    private static boolean isNullOrEmpty(List<Integer> collection) {
        return collection == null || collection.isEmpty();
    }

    private static boolean isExcluded(List<String> excludedClasses, View view) {
        return excludedClasses != null && excludedClasses.contains(view.getClass().getName());
    }

    /**
     * Returns startView itself when it has no View parent.
     */
    public static View getRootView(View startView) {
        View currentView = startView;
        while (currentView.getParent() instanceof View) {
            currentView = (View) currentView.getParent();
        }

        return currentView;
    }


    /**
     * Climbs to the android.R.id.content view, or to the top of the tree, then unwraps
     * ContextWrapper layers until an Activity appears. It returns null for a null view or when no
     * Activity is found.
     */
    public static Activity getActivity(View view) {
        if (view != null) {
            View currentView = view;
            while (currentView.getId() != android.R.id.content && currentView.getParent() instanceof View) {
                currentView = (View) currentView.getParent();
            }

            Context context = currentView.getContext();
            while (context instanceof ContextWrapper) {
                if (context instanceof Activity) {
                    return (Activity) context;
                }
                context = ((ContextWrapper) context).getBaseContext();
            }

            if (view != null) {
                // Fallback that looks for the content view below the given view, for the case
                // where the given view sits above content, such as a window root.
                View fallbackView = view.findViewById(android.R.id.content);
                if (fallbackView != null && fallbackView.getContext() instanceof Activity) {
                    return (Activity) fallbackView.getContext();
                }
            }
        }

        return null;
    }

    public static boolean isVisibleOnScreen(View view) {
        view.getHitRect(tempRect);
        // The rectangle from getHitRect is replaced by getGlobalVisibleRect, so the result is true
        // only when some part of the view is visible in global coordinates.
        return view.getGlobalVisibleRect(tempRect);
    }

}
