package com.galvimex.mobilelatex

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import kotlin.reflect.KClass

/**
 * The view model of the activity's store, made on first use (the shape of lifecycle-viewmodel-ktx
 * 2.3's ViewModelLazy, which the build's libraries lack).
 */
class ViewModelLazy<VM : ViewModel>(
    private val viewModelClass: KClass<VM>,
    private val storeProducer: () -> ViewModelStore,
    private val factoryProducer: () -> ViewModelProvider.Factory
) : Lazy<VM> {
    /**
     * After the first read the provider is no longer consulted; the store itself keeps one
     * instance per class.
     */
    private var cached: VM? = null

    override val value: VM
        get() = cached ?: ViewModelProvider(storeProducer(), factoryProducer())
            .get(viewModelClass.java).also { cached = it }

    override fun isInitialized() = cached != null
}
