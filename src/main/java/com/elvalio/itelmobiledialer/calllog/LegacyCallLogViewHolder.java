package com.elvalio.itelmobiledialer.calllog;

/**
 * The row holder of LegacyCallLogAdapter: the same row views as CallLogViewHolder.
 */
final class LegacyCallLogViewHolder extends CallLogViewHolder {
}
