/*
 * Pairs a SimpleEventPerson with a PeopleViewFeaturedCard as one value.
 */
package people

data class PersonDetailsWithPeopleViewFeaturedCard(val simpleEventPerson: SimpleEventPerson, val peopleViewFeaturedCard: PeopleViewFeaturedCard)
