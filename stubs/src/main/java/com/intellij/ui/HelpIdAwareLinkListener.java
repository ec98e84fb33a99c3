// Stand-in for the IDE platform's HelpIdAwareLinkListener: opens activated hyperlinks in the browser.
package com.intellij.ui;

import com.intellij.ide.BrowserUtil;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens only links that carry a URL; help-id links, which the platform listener resolves, are
 * ignored here.
 */
public class HelpIdAwareLinkListener implements HyperlinkListener {
  private static final HelpIdAwareLinkListener INSTANCE = new HelpIdAwareLinkListener();

  public static HelpIdAwareLinkListener getInstance() {
    return INSTANCE;
  }

  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
      BrowserUtil.browse(e.getURL().toString());
    }
  }
}
