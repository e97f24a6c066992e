package cn.udesk.saas.sdk.view;

/**
 * Callback for a menu item click; which is the chosen item's index.
 */
public interface UdeskPopContextMenuWindow$OnPopMenuClick{
    void onClick(int which);
}
