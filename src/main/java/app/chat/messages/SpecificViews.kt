/*
 * Base for the extra per-row views; MessageViewHolder picks its binding by subtype.
 */
package app.chat.messages

sealed class SpecificViews
