package com.dratatix.smartx2.ui;

// The Quran item of the menu: the radio screen as it is, opened with the radio's extras.
public class Quran extends Radio {}
