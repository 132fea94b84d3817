package com.ads.sdk

// 以 tag 形式缓存在 ViewModel 上的协程作用域，首次访问时创建
public val BaseViewModel2.viewModelScope: el
    get() {
        // The key matches the one androidx lifecycle uses, so a scope already stored under it is
        // reused.
        val scope: el? = this.getTag("androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY")
        if (scope != null) {
            return scope
        }
        // setTagIfAbsent keeps whichever scope was stored first, so racing callers share one
        // scope.
        return setTagIfAbsent(
            "androidx.lifecycle.ViewModelCoroutineScope.JOB_KEY",
            CoroutineScopeHolder(SupervisorJobFactory.create() + AppDispatchers.Main.immediate)
        )
    }
