package app.chat.messages

import dateformat.DateFormatter

/** The formatter of a message's time. */
fun createTimeFormatter(): DateFormatter = DateFormatter()
