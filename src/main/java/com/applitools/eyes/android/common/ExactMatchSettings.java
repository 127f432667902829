package com.applitools.eyes.android.common;

/**
 * A class describing settings for exact match algorithm (e.g. minimal diff between two images to
 * attribute them as matching)
 */
public class ExactMatchSettings {

  /**
   * All fields are unchecked, so out-of-range values reach callers as given; unset fields stay at
   * the Java default of zero.
   */
  private int minDiffIntensity;

  private int minDiffWidth;

  private int minDiffHeight;


  /**
   * Stored as set; nothing here clamps the value to the documented [0..1] interval.
   */
  private float matchThreshold;

  /**
   * @return The minimal color/intensity difference between two compared pixels to be considered a
   *     mismatch (0-255).
   */
  public int getMinDiffIntensity() {
    return minDiffIntensity;
  }

  /**
   * @param minDiffIntensity The minimal color/intensity difference between two compared pixels to
   *     be considered a mismatch (0-255).
   * @see #getMinDiffIntensity()
   */
  public void setMinDiffIntensity(int minDiffIntensity) {
    // No range check: values outside 0-255 are stored unchanged.
    this.minDiffIntensity = minDiffIntensity;
  }

  /**
   * @return The minimal width of diff square to be considered a mismatch.
   * @see #setMinDiffWidth(int) #getMinDiffHeight()
   */
  public int getMinDiffWidth() {
    return minDiffWidth;
  }

  /**
   * @param minDiffWidth The minimal width of diff square to be considered a mismatch.
   * @see #getMinDiffWidth() #setMinDiffHeight(int)
   */
  public void setMinDiffWidth(int minDiffWidth) {
    this.minDiffWidth = minDiffWidth;
  }

  /**
   * @return The minimal height of diff square to be considered a mismatch.
   */
  public int getMinDiffHeight() {
    return minDiffHeight;
  }

  /**
   * @param minDiffHeight The minimal height of diff square to be considered a mismatch.
   * @see #getMinDiffHeight() #setMinDiffWidth(int)
   */
  public void setMinDiffHeight(int minDiffHeight) {
    this.minDiffHeight = minDiffHeight;
  }

  /**
   * @return The floating point match threshold (in the interval [0..1], where 0 means images
   *     completely different, and 1 means images completely agree).
   */
  public float getMatchThreshold() {
    return matchThreshold;
  }

  /**
   * @param matchThreshold The floating point match threshold (in the interval [0..1], where 0 means
   *     images completely different, and 1 means images completely agree).
   * @see #getMatchThreshold()
   */
  public void setMatchThreshold(float matchThreshold) {
    this.matchThreshold = matchThreshold;
  }

  /**
   * %f prints the threshold with six decimals, for example 0.5 becomes 0.500000.
   */
  @Override
  public String toString() {
    // Argument order must match the four placeholders, or String.format mislabels or throws on a
    // type mismatch.
    return String.format(
        "[min diff intensity: %d, min diff width %d, min diff height %d, match threshold: %f]",
        minDiffIntensity, minDiffWidth, minDiffHeight, matchThreshold);
  }
}
