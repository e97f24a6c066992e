// Stand-in for the offer-wall SDK's dialog owner, which DialogDismissListener only stores.
package com.zensalin;

class DialogHost {
}
