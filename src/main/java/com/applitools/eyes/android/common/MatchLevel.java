package com.applitools.eyes.android.common;

/**
 * An enumeration that defines the match levels. The match levels are used to communicate the way in
 * which 2 images are matched.
 */
public enum MatchLevel {
  /** Equivalent to matching disabled */
  NONE,
  /** Summarily compares a screenshot. */
  LAYOUT,
  /** Equivalent to LAYOUT. */
  LAYOUT2,
  /**
   * Similar to LAYOUT, but also ignores the specific values of leaf elements (i.e. only the type,
   * location and size of elements are compared)
   */
  CONTENT,
  /** Validates strict equality of images (ignoring antialiasing, etc...). */
  STRICT,
  /**
   * Compares images pixel by pixel, with a specified amount of intensity difference (a.k.a. binary
   * match)
   */
  EXACT
}
