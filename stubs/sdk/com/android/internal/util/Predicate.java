// Stand-in for Android's hidden com.android.internal.util.Predicate, for running this app off a
// phone: Fresco 0.9.0 (AndroidPredicates, CountingMemoryCache, ImagePipeline and others) is
// compiled against it, but android-all 15 (Robolectric's SDK 35 jar) no longer has it, so those
// classes would fail with NoClassDefFoundError under Robolectric.
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
