/*
 * Edits a connection's environment variables as a list of name=value rows, storing them in the
 * SshProperties config as a JSON object string. The config string is the source of truth: each
 * add, edit or remove reads the pairs, changes them, serializes them back and calls setVariables,
 * which writes the config and refills the shared list that the RecyclerView adapter shows. Adding
 * and editing push a VariableEditFragment onto the back stack whose save callback applies the
 * change. setConfig and setFragmentManager must be called before any row or the add button is
 * used.
 */
package com.server.auditor.ssh.client.widget.editors;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.variables.VariableEditFragment;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnvironmentVariablesEditorLayout extends LinearLayout {

    /**
     * One Gson instance serves the static parseVariables and all the instance methods.
     */
    private static Gson gson = new Gson();

    private SshProperties config;
    /**
     * Same list object the adapter holds, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Pair<String, String>> environmentVariables;
    private EnvironmentVariablesAdapter adapter;

    private FragmentManager fragmentManager;

    /**
     * Row taps and close-button taps are passed to the listeners as the row's adapter index; after
     * onDetachedFromWindow both listeners are null and taps do nothing.
     */
    static class EnvironmentVariablesAdapter extends RecyclerView.Adapter<EnvironmentVariablesAdapter.VariableViewHolder> {

        static interface OnRemoveListener {
            public void onRemoveItem(int index);
        }

        static interface OnEditListener {
            public void onEditItem(int index);
        }

        static class VariableViewHolder extends RecyclerView.ViewHolder {

            TextView textView;
            View closeButton;

            VariableViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.text1);
                closeButton = itemView.findViewById(R.id.close_button);
            }
        }

        EnvironmentVariablesAdapter.OnRemoveListener removeListener;
        OnEditListener editListener;

        private List<Pair<String, String>> variables;

        /**
         * Keeps the caller's list by reference, so changes made by the layout appear after
         * notifyDataSetChanged.
         */
        EnvironmentVariablesAdapter(List<Pair<String, String>> variables, EnvironmentVariablesAdapter.OnRemoveListener removeListener,
                                    OnEditListener editListener) {
            this.variables = variables;
            this.removeListener = removeListener;
            this.editListener = editListener;
        }

        @Override
        public VariableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.variable_list_item, parent, false);
            return new VariableViewHolder(view);
        }

        void clearListeners() {
            this.removeListener = null;
            this.editListener = null;
        }

        @Override
        public void onBindViewHolder(final VariableViewHolder holder, int i) {

            final Pair<String, String> pair = variables.get(i);

            holder.textView.setText(pair.first + "=" + pair.second);
            holder.textView.setOnClickListener(view -> {
                if (editListener != null) {
                    editListener.onEditItem(i);
                }
            });
            holder.closeButton.setOnClickListener(view -> {
                if (removeListener != null) {
                    removeListener.onRemoveItem(i);
                }
            });
        }


        @Override
        public int getItemCount() {
            return variables.size();
        }
    }

    public EnvironmentVariablesEditorLayout(Context context) {
        super(context);

        initViews();
    }

    public EnvironmentVariablesEditorLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public EnvironmentVariablesEditorLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        adapter.removeListener = this::removeVariable;
        adapter.editListener = index -> openEditor(index);
    }

    @Override
    protected void onDetachedFromWindow() {
        adapter.clearListeners();
        super.onDetachedFromWindow();
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.env_variables_editor_item_layout, this);

        View addButton = view.findViewById(R.id.add_new_env_variable);
        addButton.setOnClickListener(v -> showAddVariableFragment());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.variables_list);

        environmentVariables = new ArrayList<>();

        adapter = new EnvironmentVariablesAdapter(environmentVariables, this::removeVariable,
                index -> openEditor(index));

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Indices at or beyond the list size are ignored. On save, the parsed config list has the pair
     * at index replaced, so a renamed variable loses its old name.
     */
    void openEditor(int index) {
        if (index < environmentVariables.size()) {
            VariableEditFragment variableEditFragment = VariableEditFragment.newInstance(gson.toJson(environmentVariables.get(index)));
            variableEditFragment.setSaveListener(pair -> {
                if (pair != null) {
                    List<Pair<String, String>> variables = getEnvironmentVariablesList();
                    variables.set(index, pair);
                    setVariables(serializeVariables(variables));
                }
            });
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, variableEditFragment)
                    .addToBackStack((String)null)
                    .commit();
        }
    }

    final void showAddVariableFragment() {
        VariableEditFragment variableEditFragment = new VariableEditFragment();
        variableEditFragment.setSaveListener(pair -> {
            if (pair != null) {
                List<Pair<String, String>> variables = getEnvironmentVariablesList();
                variables.add(pair);
                setVariables(serializeVariables(variables));
            }
        });

        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, variableEditFragment)
                .addToBackStack((String)null)
                .commit();
    }

    /**
     * Key collisions follow serializeVariables: the list entry later in order decides the stored
     * value.
     */
    final void addVariable(Pair<String, String> pair) {
        List<Pair<String, String>> variables = getEnvironmentVariablesList();
        variables.add(pair);
        setVariables(serializeVariables(variables));
    }

    final void editVariable(int index, Pair<String, String> pair) {
        List<Pair<String, String>> variables = getEnvironmentVariablesList();
        variables.set(index, pair);
        setVariables(serializeVariables(variables));
    }

    /**
     * Serialization runs before setVariables clears the list, because the argument is evaluated
     * first, so the stored JSON already omits the removed row.
     */
    final void removeVariable(int index) {
        environmentVariables.remove(index);
        setVariables(serializeVariables(environmentVariables));
    }

    /**
     * A HashMap keeps one value per key; with [(A,1),(A,2)] the later put wins and the result
     * holds A=2. An empty list becomes an empty JSON object.
     */
    private String serializeVariables(List<Pair<String, String>> variables) {

        Map<String, String> map = new HashMap<>();
        for (Pair<String, String> pair : variables) {
            map.put(pair.first, pair.second);
        }

        return gson.toJson(map);
    }

    @NonNull
    final List<Pair<String, String>> getEnvironmentVariablesList() {
        return parseVariables(config.getEnvironmentVariables());
    }

    @NonNull
    public static List<Pair<String, String>> parseVariables(String vars) {

        List<Pair<String, String>> result = new ArrayList<>();

        try {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            Map<String, String> map = gson.fromJson(vars, type);
            if (map != null && map.size() > 0) {
                for (Map.Entry<String, String> hashMap : map.entrySet()) {
                    result.add(new Pair<>(hashMap.getKey(), hashMap.getValue()));
                }
            }
        } catch (IllegalStateException | JsonSyntaxException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return result;
    }

    public void setConfig(SshProperties config) {
        this.config = config;
    }

    /**
     * The config is written first so that later getEnvironmentVariablesList calls see the new
     * value; the list is then rebuilt from the same string.
     */
    public void setVariables(String value) {
        config.setEnvironmentVariables(value);
        environmentVariables.clear();
        environmentVariables.addAll(parseVariables(value));
        adapter.notifyDataSetChanged();
    }
}
