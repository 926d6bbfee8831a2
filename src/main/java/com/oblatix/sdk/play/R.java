package com.oblatix.sdk.play;

public final class R {
  private R() {}
}
