package com.elvalio.itelmobiledialer.calllog;

/**
 * The row holder of the legacy call-log adapter (ContactInfoCache): the same row views as
 * CallLogViewHolder.
 */
final class ContactViewHolder extends CallLogViewHolder {
}
