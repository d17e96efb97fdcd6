package people

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What a person shows of themself: name, position, company and picture.
 */
@Parcelize
data class PersonData(
    val firstName: String,
    val lastName: String,
    val position: String?,
    val company: String?,
    val image: String?,
) : Parcelable {

    fun fullName(): String = listOf(firstName, lastName).filter { it.isNotBlank() }.joinToString(" ")

    fun initials(): String =
        listOf(firstName, lastName).mapNotNull { it.trim().firstOrNull()?.uppercaseChar() }.joinToString("")

    fun picture(): String? = image

    /**
     * Position and company, the line shown under the name.
     */
    fun status(): String = listOfNotNull(position, company).filter { it.isNotBlank() }.joinToString()
}
