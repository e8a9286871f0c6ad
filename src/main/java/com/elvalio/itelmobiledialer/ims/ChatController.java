package com.elvalio.itelmobiledialer.ims;

/** Type of SendMessageActivity.chatController, a field the screen declares but never sets. */
final class ChatController {
}
