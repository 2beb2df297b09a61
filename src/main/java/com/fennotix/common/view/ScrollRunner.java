/*
 * Runnable that calls host.restartScroll() only when the host's vertical scroll is zero.
 */
package com.fennotix.common.view;

public class ScrollRunner implements Runnable {
  final ViewGroupEx host;
  ScrollRunner(ViewGroupEx host) {
      this.host = host;
  }
  public void run() {
      if(0 == host.getScrollY()) {
          host.restartScroll();
      }
  }
}
