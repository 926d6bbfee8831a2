package com.oblatix.sdk.videotalk;

public final class R {
  private R() {}
}
