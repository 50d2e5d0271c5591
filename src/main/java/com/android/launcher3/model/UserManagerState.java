package com.android.launcher3.model;
public class UserManagerState {}
