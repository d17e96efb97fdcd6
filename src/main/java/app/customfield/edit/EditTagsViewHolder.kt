/*
 * Edits a TagsItem's list of strings. A text field and an add button append trimmed tags, and a
 * Compose view shows them as removable chips when the item is editable and as plain tags
 * otherwise. The tags live in a Compose mutable state, so each setState recomposes the list. Each
 * add or remove sends a copy of the bound item, carrying the new tags, to callbacks.onItemChanged.
 * refreshUi then recomputes from the state, the typed text, maxTags and maxLength which controls
 * are enabled and what the limit label shows.
 */
package app.customfield.edit

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.dravono.apps.core.ui.utils.applyColors
import com.dravono.apps.core.ui.utils.context
import com.dravono.apps.core.ui.utils.color
import com.dravono.apps.core.ui.utils.colorStateList
import com.dravono.apps.core.ui.utils.inflater
import com.dravono.apps.core.ui.utils.onTextChanged
import com.dravono.apps.core.ui.utils.showKeyboard
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import components.RemovableTagList
import components.TagList
import databinding.EditTagsBinding
import items.TagsItem
import resources.CommonColors
import resources.CommonStrings
import coloring.Coloring
import theme.ColoredTheme

class EditTagsViewHolder private constructor(
    binding: EditTagsBinding,
    callbacks: BaseFieldCallbacks
) : BaseCustomFieldViewHolder<TagsItem>(
    FieldViewRefs(binding.inputLabel, binding.disabledInfoButton, binding.root),
    callbacks
) {

    companion object {
        fun create(parent: ViewGroup, callbacks: BaseFieldCallbacks) = EditTagsViewHolder(
            binding = EditTagsBinding.inflate(parent.inflater(), parent, false),
            callbacks = callbacks
        )
    }

    /**
     * Holds the shown tags and the editable flag; the composable reads this state, so each write
     * redraws the tag list.
     */
    private val tagsState = mutableStateOf(TaskStatus(persistentListOf(), false))

    private val editText = binding.editText
    private val addButton = binding.addButton
    private val limitLabel = binding.limitLabel
    private val tagsComposeView = binding.tagsComposeView

    init {
        // The button stays off until refreshUi has checked the text length and the tag limit.
        addButton.isEnabled = false
        editText.onTextChanged { onTextChanged(it) }
        editText.setOnEditorActionListener { view, i, keyEvent -> onEditorAction(view, i, keyEvent) }
    }

    private val state: TaskStatus
        get() = tagsState.value

    override fun bind(item: TagsItem, coloring: Coloring) {
        super.bindCommon(item, coloring)
        // The whole state is replaced on each bind, so tags from a previously bound item do not
        // carry over to the next one.
        setState(TaskStatus(item.tags.toImmutableList(), item.editable))
        val lengthInputFilter =
            LengthInputFilter(item.maxLength, context.color(CommonColors.error), editText, headerViews.label, limitLabel)
        val placeholder = item.placeholder
        // A null or blank placeholder falls back to the item's title as the hint.
        editText.hint = if (placeholder.isNullOrBlank()) item.title else placeholder
        editText.filters = arrayOf(lengthInputFilter)
        addButton.backgroundTintList = colorStateList(coloring.accentColor)
        addButton.setOnClickListener(::onAddClicked)

        editText.applyColors(coloring)

        // Content is set again on every bind so that the theme uses the current item's coloring.
        tagsComposeView.setContent {
            bindTagsCompose(coloring)
        }

        refreshUi()
    }

    @Composable
    private fun bindTagsCompose(coloring: Coloring) {
        ColoredTheme(coloring = coloring) {
            renderTags()
        }
    }

    @Composable
    private fun renderTags() {
        if (state.editable) {
            RemovableTagList(
                state.tags,
                Modifier.fillMaxWidth(),
                ::onTagRemoved
            )
        } else {
            TagList(
                state.tags,
                Modifier.fillMaxWidth()
            )
        }
    }

    private fun onEditorAction(tv: TextView, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == EditorInfo.IME_ACTION_SEND) {
            addTag(editText.text.toString())
        }
        // Returns false even after adding a tag, so the editor action is not reported as consumed.
        return false
    }

    private fun onTextChanged(text: CharSequence) {
        refreshUi()
    }

    private fun onAddClicked(v: View) {
        addTag(editText.text.toString())
    }

    private fun onTagRemoved(tag: String) {
        removeTag(tag)
        refreshUi()
        notifyItemChanged()
    }

    private fun addTag(tag: String) {
        val tagText = tag.trim()
        // Text shorter than two characters after trim() is ignored, and the field keeps its text.
        if (tagText.length < 2) return

        val tags = state.tags
        // Matching is exact and case-sensitive. A duplicate returns early, leaving the typed text
        // in the field.
        if (tags.any { it == tagText }) return

        // The field is cleared only after the text has passed both the length check and the
        // duplicate check.
        editText.text = null

        // A new list is built because the state holds an immutable list; the new tag goes at the
        // end.
        val list = ArrayList<String>()
        list.addAll(state.tags)
        list.add(tagText)
        val set = list.toImmutableList()
        setState(state.copy(tags = set))
        notifyItemChanged()
        editText.requestFocus()
        editText.showKeyboard()
        refreshUi()
    }

    private fun removeTag(tag: String) {
        // Removes every entry equal to the tag, not just the first one.
        val set = state.tags.filter { it != tag }.toImmutableList()
        setState(state.copy(tags = set))
        notifyItemChanged()
        refreshUi()
    }

    private fun setState(status: TaskStatus) {
        tagsState.value = status
    }

    private fun notifyItemChanged() {
        // Reads state.tags, so callers must write the state before calling this.
        callbacks.onItemChanged(item.copy(tags = state.tags))
    }

    private fun refreshUi() {
        // A negative maxTags means no limit. For example, maxTags 3 with 3 tags disables the
        // field, while maxTags -1 never does.
        editText.isEnabled = item.editable && (state.tags.size < item.maxTags || item.maxTags < 0)
        // The length is counted before trimming; addTag checks the length again after trimming.
        addButton.isEnabled = editText.isEnabled && editText.text.length >= 2
        // The character counter takes precedence while there is text and a positive maxLength.
        // Otherwise the tag count shows if maxTags is set, and the label is hidden when neither
        // applies. For example, text "abc" with maxLength 20 fills the counter format with 3 and
        // 20.
        when {
            editText.text.isNotEmpty() && item.maxLength > 0 -> {
                limitLabel.visibility = View.VISIBLE
                limitLabel.text = context.getString(
                    CommonStrings.characterCounter,
                    editText.text.length.toString(),
                    item.maxLength.toString()
                )
            }
            item.maxTags >= 0 -> {
                limitLabel.visibility = View.VISIBLE
                limitLabel.text = context.getString(
                    CommonStrings.itemsLimitFormat,
                    state.tags.size.toString(),
                    item.maxTags.toString()
                )
            }
            else -> limitLabel.visibility = View.GONE
        }
    }
}
