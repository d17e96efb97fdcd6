/*
 * Edits the biography text and the ungrouped custom fields of a profile held by the injected
 * communicator, as one page of a paged editor. The fragment subscribes to the communicator's
 * profile stream and pushes each emitted profile into the bio field, the custom field adapter and
 * the explanation text. Edits flow back through updateProfile for the bio or updateField for
 * custom fields. Typing in the bio refreshes the character counter at once but saves only after a
 * debounce, while a media field launches a document picker and is finished in onFileChosen. Page
 * titles come from the arguments built by newInstance, and the next and previous buttons call
 * whatever PageNavigator was set last.
 */
package com.dravono.apps.feature.people.edit.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import coloring.Coloring
import com.dravono.apps.core.common.nullIfBlank
import com.dravono.apps.core.ui.base.viewBinding
import com.dravono.apps.core.ui.utils.applyWindowInsetsPadding
import com.dravono.apps.core.ui.utils.colorize
import com.dravono.apps.core.ui.utils.onTextChanged
import com.dravono.apps.core.ui.utils.onTextChangedDebounced
import com.dravono.apps.core.ui.utils.parseHtml
import com.dravono.apps.core.ui.utils.colorFromAttr
import com.dravono.apps.feature.people.PeopleStrings
import com.dravono.apps.feature.people.databinding.FragmentEditBioBinding
import com.dravono.apps.feature.people.edit.CustomFieldExplanation
import com.dravono.apps.feature.people.edit.EditProfileCommunicator
import com.dravono.apps.feature.people.edit.EditableProfile
import com.dravono.apps.core.ui.adapter.customField.CustomField
import com.dravono.apps.core.ui.adapter.customField.MediaCustomField
import customfieldui.CustomFieldAdapter
import app.customfield.edit.LengthInputFilter
import fileupload.FileUploadInfoResolver
import io.reactivex.rxjava3.kotlin.subscribeBy
import javax.inject.Inject
import media.MediaValue
import resources.CommonStrings
import resources.ResourceResolver
import resources.ThemeAttrs

class EditBioFragment : BaseEditFragment(), EditBioView, CustomFieldAdapter.Listener {
    @Inject
    lateinit var resourceResolver: ResourceResolver

    @Inject
    lateinit var communicator: EditProfileCommunicator

    @Inject
    lateinit var fileUploadInfoResolver: FileUploadInfoResolver

    @Inject
    lateinit var mediaFieldMimeTypesProvider: MediaFieldMimeTypesProvider

    private var pageNavigator: PageNavigator? = null

    private var binding: FragmentEditBioBinding by viewBinding()

    private val adapter = CustomFieldAdapter(this)

    /**
     * Holds the media field between the picker launch in onUploadFieldSet and the result in
     * onFileChosen; only one pick can be pending, and a second launch replaces the first field.
     */
    private var pendingUploadField: MediaCustomField? = null

    /**
     * Registered in a property initializer so registration happens before the fragment starts, as
     * the Activity Result API requires; a cancelled pick delivers a null uri.
     */
    private val mediaPickerLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            onFileChosen(uri)
        }

    /**
     * Read lazily from the arguments; newInstance stores blank titles as null, so a blank title
     * ends up hiding its button.
     */
    private val nextPageTitle: String? by lazy {
        requireArguments().getString(ARG_NEXT_PAGE)
    }

    private val prevPageTitle: String? by lazy {
        requireArguments().getString(ARG_PREV_PAGE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentEditBioBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyWindowInsetsPadding(binding.root)

        // A null title hides the button and also sets its text to null.
        nextPageTitle.also {
            binding.nextPageButton.buttonText.value = it
            binding.nextPageButton.isVisible = it != null
        }
        binding.nextPageButton.setOnClickListener {
            onNextPageClicked()
        }

        prevPageTitle.also {
            binding.prevPageButton.buttonText.value = it
            binding.prevPageButton.isVisible = it != null
        }
        binding.prevPageButton.setOnClickListener {
            onPrevPageClicked()
        }

        setupAboutMeField()

        binding.aboutMeEditText.onTextChanged {
            onAboutMeTextChanged(it)
        }

        // Every emitted profile goes through updateProfile, including the echo of this fragment's
        // own saves; the subscription is handed to the base class through addDisposable.
        addDisposable(communicator.observeProfile().subscribeBy(onNext = ::updateProfile))

        binding.aboutMeEditText.onTextChangedDebounced(ABOUT_ME_TEXT_CHANGE_DEBOUNCE) {
            onAboutMeTextDebounced(it)
        }

        binding.customFieldsRecyclerView.adapter = adapter
        binding.customFieldsRecyclerView.layoutManager = LinearLayoutManager(context)
    }

    private fun onNextPageClicked() {
        pageNavigator?.goToNextPage()
    }

    private fun onPrevPageClicked() {
        pageNavigator?.goToPreviousPage()
    }

    private fun onAboutMeTextChanged(text: CharSequence) {
        updateCharacterCount()
    }

    private fun onAboutMeTextDebounced(text: CharSequence) {
        val updatedBiography = text.toString()
        saveAboutMe(updatedBiography)
    }

    /**
     * Blank text is saved as null, so clearing the field or typing only spaces gives a null
     * biography. If it equals the current one no update is sent, which keeps text written by
     * setAboutMeText from being sent back as a new update.
     */
    private fun saveAboutMe(updatedBiography: String) {
        val updatedBioOrNull = updatedBiography.nullIfBlank()
        if (communicator.profile.biography == updatedBioOrNull) {
            return
        }

        communicator.updateProfile(communicator.profile.copy(biography = updatedBioOrNull))
    }

    private fun updateProfile(profile: EditableProfile) {
        setAboutMeText(profile.biography)
        // Fields that belong to no group
        val customFields = profile.customFieldSection?.fieldsByGroup?.get(null) ?: emptyList()
        // The same fields again (a save's answer) bind again only the editors whose field changed, so a save
        // leaves the others as the user left them.
        if (adapter.items.map { it.id } == customFields.map { it.id }) {
            // Example: the adapter holds ids a, b, c and the new list has a, b, c with only b
            // changed; only position 1 is rebound.
            customFields.forEachIndexed { position, field -> if (field != adapter.items[position]) adapter.setItem(position, field) }
        } else {
            // Any difference in ids or their order, including a change to or from an empty list,
            // replaces the whole list.
            adapter.setItems(customFields)
        }

        // The explanation shows only for a Named explanation with at least one ungrouped field;
        // Hidden or a missing section hides it.
        when (val explanation = profile.customFieldSection?.explanation) {
            is CustomFieldExplanation.Named -> {
                binding.customFieldExplanation.isVisible = customFields.isNotEmpty()
                // The name is wrapped in bold tags, inserted into the string resource, and
                // parseHtml turns the result into styled text.
                val boldName = "<b>" + explanation.name + "</b>"
                binding.customFieldExplanation.text =
                    getString(PeopleStrings.customFieldExplanation, boldName).parseHtml()
            }

            is CustomFieldExplanation.Hidden, null -> {
                binding.customFieldExplanation.isVisible = false
            }
        }

        // Header and list are shown or hidden together, following whether any ungrouped fields
        // exist.
        arrayOf<View>(binding.customFieldsHeader, binding.customFieldsRecyclerView).forEach {
            it.isVisible = customFields.isNotEmpty()
        }
    }

    /**
     * Counts the current text length against MAX_BIO_LENGTH; for example, 120 characters fills the
     * counter string with "120" and "5000".
     */
    private fun updateCharacterCount() {
        val totalLength = binding.aboutMeEditText.text.length
        val maxBioLength = MAX_BIO_LENGTH
        binding.aboutMeLimitLabel.text = getString(
            CommonStrings.characterCounter,
            totalLength.toString(),
            maxBioLength.toString(),
        )
    }

    private fun setAboutMeText(biography: String?) {
        // Skip when the field already shows this biography.
        if (biography != binding.aboutMeEditText.text.toString().nullIfBlank()) {
            binding.aboutMeEditText.setText(biography)
        }
    }

    private fun setupAboutMeField() {
        // Assigning the array replaces any filters already on the edit text with one
        // LengthInputFilter capped at MAX_BIO_LENGTH, which also gets the theme's limit color and
        // both labels.
        binding.aboutMeEditText.filters = arrayOf(
            LengthInputFilter(
                MAX_BIO_LENGTH,
                requireContext().colorFromAttr(ThemeAttrs.lengthLimitColor),
                binding.aboutMeEditText,
                binding.inputLabel,
                binding.aboutMeLimitLabel,
            )
        )
        // Runs here so the counter shows before the first profile arrives, for example 0 of 5000.
        updateCharacterCount()
    }

    override fun setPageNavigator(pageNavigator: PageNavigator?) {
        this.pageNavigator = pageNavigator
    }

    /**
     * Colors the base views first, then the bio field, then every custom field editor through the
     * adapter.
     */
    override fun applyColoring(coloring: Coloring) {
        super.applyColoring(coloring)
        binding.aboutMeEditText.colorize(coloring)
        adapter.updateColoring(coloring)
    }

    /**
     * Each edit from the adapter goes straight to the communicator, with no debounce, unlike the
     * bio.
     */
    override fun onFieldEdited(field: CustomField) {
        communicator.updateField(field)
    }

    override fun onUploadFieldSet(field: MediaCustomField) {
        pendingUploadField = field

        // The picker offers only the MIME types returned by the provider.
        mediaPickerLauncher.launch(mediaFieldMimeTypesProvider.getMimeTypes().toTypedArray())
    }

    private fun onFileChosen(uri: Uri?) {
        // The pending field is taken and cleared first, so a cancelled pick still discards it;
        // with no pending field the result is ignored.
        val modifiedField = pendingUploadField?.also { pendingUploadField = null } ?: return
        // A null uri or no info from the resolver drops the choice without updating the field.
        val fileInfo = uri?.let { fileUploadInfoResolver.resolve(it) } ?: return
        // Images become an ImageValue and other files a FileValue carrying the resolved name; both
        // store the uri as a string and pass true.
        val value = if (fileInfo.isImage) {
            MediaValue.ImageValue(uri.toString(), true)
        } else {
            MediaValue.FileValue(uri.toString(), fileInfo.fileName, true)
        }
        communicator.updateField(modifiedField.copy(value = value))
    }

    companion object {
        private const val ARG_PREV_PAGE = "prev_page"
        private const val ARG_NEXT_PAGE = "next_page"
        /**
         * Shared by the input filter and the character counter.
         */
        private const val MAX_BIO_LENGTH = 5000
        /**
         * Delay given to onTextChangedDebounced before a bio edit is saved.
         */
        private const val ABOUT_ME_TEXT_CHANGE_DEBOUNCE = 500L

        /**
         * The titles travel in the arguments bundle, so they are still there when the system
         * recreates the fragment.
         */
        fun newInstance(
            prevPageTitle: String?,
            nextPageTitle: String?,
        ): EditBioFragment = EditBioFragment().apply {
            this.arguments = buildArguments(prevPageTitle, nextPageTitle)
        }

        private fun buildArguments(
            prevPageTitle: String?,
            nextPageTitle: String?,
        ): Bundle {
            return Bundle().apply {
                this.putString(ARG_PREV_PAGE, prevPageTitle.nullIfBlank())
                this.putString(ARG_NEXT_PAGE, nextPageTitle.nullIfBlank())
            }
        }
    }
}
