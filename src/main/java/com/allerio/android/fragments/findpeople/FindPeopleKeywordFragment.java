/*
 * A list fragment with all the base list behaviour, tagged with the filter-query marker interface,
 * which declares no methods.
 */
package com.allerio.android.fragments.findpeople;

import com.allerio.android.fragments.base.AlleRioListFragment;
import com.allerio.android.fragments.findpeople.interfaces.FindPeopleFilterQueryInterface;

public class FindPeopleKeywordFragment extends AlleRioListFragment implements FindPeopleFilterQueryInterface {

}
