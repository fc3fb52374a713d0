// Stand-in for Realm's query results (see Realm): the objects found when the query ran.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
}
