package com.android.launcher3.model;
public abstract class BaseModelUpdateTask implements Runnable {}
