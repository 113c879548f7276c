/*
 * Navigation drawer that lists fixed menu entries in a RecyclerView and reports taps by adapter
 * position to a DrawerItemClickListener, which MainActivity maps back to actions by that same
 * index. setupDrawer links the drawer layout to the toolbar through an ActionBarDrawerToggle, and
 * setListener must be called before the first tap, since the tap callback calls the listener
 * without a null check. Taps are detected by RecyclerTouchListener, which runs events through a
 * GestureDetector while letting the RecyclerView keep handling them. The preferences object is
 * created in onCreateView and decides whether the last entry appears.
 */
package com.syralio.free.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.MenuAdapter;
import app.core.Prefs;
import app.model.IndexedText;

import com.syralio.learnkorean.R;

import java.util.ArrayList;

public class MenuFragment extends Fragment {
        /**
         * Created in setupDrawer; kept so the posted syncState call can reach it.
         */
        private ActionBarDrawerToggle drawerToggle;
        /**
         * Receives item positions; set by the hosting activity through setListener.
         */
        private DrawerItemClickListener listener;
    /**
     * Assigned in onCreateView just before buildMenuItems reads it.
     */
    private Prefs preferences;

        /**
         * Builds a new toggle on each call; opening and closing the drawer make the activity
         * rebuild its options menu.
         */
        public void setupDrawer(int drawerFragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
            drawerToggle = new ActionBarDrawerToggle(
                    getActivity(), drawerLayout, toolbar, R.string.drawer_open,
                    R.string.drawer_close) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    getActivity().invalidateOptionsMenu();
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    getActivity().invalidateOptionsMenu();
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    // Fades the toolbar to half opacity as the drawer opens: offset 0 gives alpha
                    // 1, fully open 1 gives 0.5, and half open 0.5 gives 0.75.
                    toolbar.setAlpha(1 - slideOffset / 2);
                }
            };
            drawerLayout.addDrawerListener(drawerToggle);

            // syncState is posted rather than called directly so it runs after the current setup
            // completes, keeping the toolbar icon matched to the drawer's actual state.
            drawerLayout.post(new Runnable() {
                @Override
                public void run() {
                    drawerToggle.syncState();
                }
            });
        }

        public void setListener(DrawerItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * Implemented by MainActivity; position is the adapter index into the list from
         * buildMenuItems.
         */
        public interface DrawerItemClickListener {
            void onMenuItemSelected(View view, int position);
        }

        /**
         * Order is significant: indexes 0 to 10 are fixed, and the optional "GDPR Setting" entry
         * is appended at index 11 only when getShowConsents returns false, so inserting or
         * reordering entries shifts every position the listener receives.
         */
        public ArrayList<IndexedText> buildMenuItems() {
            ArrayList<IndexedText> ar = new ArrayList<>();
            ar.add(new IndexedText("Favorite", R.drawable.ic_love));
            ar.add(new IndexedText("Search", R.drawable.ic_search));
            ar.add(new IndexedText("Quiz", R.drawable.dictionary));
            ar.add(new IndexedText("Grammar", R.drawable.ic_accomodation));
            ar.add(new IndexedText("Rate App", R.drawable.ic_favorite));
            ar.add(new IndexedText("Share App", R.drawable.facebook));
            ar.add(new IndexedText("Our Apps", R.drawable.ic_family));
            ar.add(new IndexedText("Romanization", R.drawable.ic_desself));
            ar.add(new IndexedText("Notification", R.drawable.ic_notifications_white_48dp));
            ar.add(new IndexedText("Privacy Policy", R.drawable.ic_verified_user_white_24dp));
            ar.add(new IndexedText("Pro Version", R.drawable.ic_emotion));

            if(!preferences.getShowConsents()) {
                ar.add(new IndexedText("GDPR Setting", R.drawable.ic_verified_user_white_24dp));
            }

            return ar;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            View menuView = inflater.inflate(
                    R.layout.menu_screen, container, false);

            RecyclerView menuListView = (RecyclerView) menuView.findViewById(R.id.drawerList);

            // Must be created before buildMenuItems is called below, since that method reads it.
            preferences = new Prefs(getActivity());

            menuListView.setAdapter(new MenuAdapter(getActivity(), buildMenuItems()));

            menuListView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // Clicks are forwarded to the activity's listener; long clicks are accepted and
            // ignored.
            menuListView.addOnItemTouchListener(
                    new RecyclerTouchListener(
                            getActivity(),
                            menuListView,
                            new MenuItemListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    listener.onMenuItemSelected(view, position);
                                }

                                @Override
                                public void onItemLongClick(View view, int position) {
                                }

                            }
                    )
            );
            return menuView;
        }

        /**
         * Turns touch events on the list into item clicks and long clicks, always returning false
         * from interception so scrolling and item views still get the events.
         */
        class RecyclerTouchListener implements
                RecyclerView.OnItemTouchListener {

            private GestureDetector gestureDetector;
            /**
             * Shadows the fragment's listener field inside this class; it holds the
             * MenuItemListener passed in, not the DrawerItemClickListener.
             */
            private MenuItemListener listener;

            public RecyclerTouchListener(final Context context,
                                         final RecyclerView recyclerView,
                                         final MenuItemListener menuListener
            ) {

                this.listener = menuListener;

                gestureDetector = new GestureDetector(context,
                        new GestureDetector.SimpleOnGestureListener() {
                            // Returning true makes gestureDetector.onTouchEvent report the
                            // finger-up of a single tap, which is the signal onInterceptTouchEvent
                            // uses to fire a click.
                            @Override
                            public boolean onSingleTapUp(MotionEvent e) {
                                return true;
                            }

                            @Override
                            public void onLongPress(MotionEvent e) {
                                // Looks up the child under the press point when the long press
                                // fires; a press on empty space finds no child and does nothing.
                                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                                if (child != null && menuListener != null) {
                                    menuListener.onItemLongClick(
                                            child,
                                            recyclerView.getChildAdapterPosition(child));
                                }
                            }
                        });
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView,
                             MotionEvent motionEvent) {

                // Events reach the detector only when they land on a child and a listener exists,
                // because the condition short-circuits; touches on empty space are never fed to
                // it.
                View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

                if (child != null && listener != null &&
                        gestureDetector.onTouchEvent(motionEvent)) {
                    listener.onItemClick(
                            child,
                            recyclerView.getChildAdapterPosition(child));
                }
                // Never claims the gesture, so the RecyclerView keeps scrolling and dispatching
                // normally.
                return false;
            }

            /**
             * Stays empty because RecyclerView only sends events here after onInterceptTouchEvent
             * returns true, which never happens.
             */
            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        }

        /**
         * Position is the adapter position of the touched child at the time of the gesture.
         */
        public interface MenuItemListener {
            void onItemClick(View view, int position);

            void onItemLongClick(View view, int position);
        }
    }
