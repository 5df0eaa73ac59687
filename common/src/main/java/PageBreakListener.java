/*
 * Handles the page-break checkbox: its state sets splitting on page breaks, and the titling action
 * is enabled only while a split is requested.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

class PageBreakListener
  implements ActionListener
{
  final ODTConverter.MenuBar menuBar;

  PageBreakListener(ODTConverter.MenuBar bar)
  {
    menuBar = bar;
  }

  public void actionPerformed(ActionEvent e)
  {
    Exporter.setSplitOnPageBreakBefore(((JCheckBoxMenuItem)e.getSource()).getState());
    ODTConverter.MenuAction.TITLING.setEnabled(Exporter.isSplitRequested());
  }
}
