/*
 * Holds one parsed event view: the GraphQL __typename plus twelve nullable views, of which the
 * response adapter fills at most the one whose type condition matches __typename, leaving the
 * others null.
 */
package com.dravono.apps.android.coreapi.fragment

import com.apollographql.apollo.api.Fragment

data class EventViewFragment(
  val __typename: String,
  val badgeEventView: BadgeEventView?,
  val chatroomEventView: ChatroomEventView?,
  val exhibitorsEventView: ExhibitorsEventView?,
  val myVisitEventView: MyVisitEventView?,
  val peopleListEventView: PeopleListEventView?,
  val programEventView: ProgramEventView?,
  val redirectEventView: RedirectEventView?,
  val productsEventView: ProductsEventView?,
  val mapsEventView: MapsEventView?,
  val feedEventView: FeedEventView?,
  val groupEventView: GroupEventView?,
  val hostedBuyersListEventView: HostedBuyersListEventView?
) : Fragment.Data
