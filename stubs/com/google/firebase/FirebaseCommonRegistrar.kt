// Stand-in for Firebase's FirebaseCommonRegistrar: the version extractors, each reading one
// version from the Context's ApplicationInfo.
package com.google.firebase

import android.content.Context

object FirebaseCommonRegistrar {
    fun a(context: Context?) = context?.applicationInfo?.targetSdkVersion?.toString().orEmpty()

    fun b(context: Context?) = context?.applicationInfo?.minSdkVersion?.toString().orEmpty()

    fun c(context: Context?) = context?.applicationInfo?.compileSdkVersion?.toString().orEmpty()

    fun d(context: Context?) = context?.applicationInfo?.compileSdkVersionCodename.orEmpty()
}
