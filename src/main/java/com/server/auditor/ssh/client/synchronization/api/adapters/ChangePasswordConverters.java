/*
 * Converts each local database model type into its change-password API model, with one nested
 * ConverterToApi per type for use by an ApiAdapterAbstract. Six of the nine converters (host,
 * identity, rule, group, tag, snippet) return null when the model's server id is not positive, so
 * callers must handle null. The proxy, known-host and SSH-key converters always build a model.
 * Every result is built with the model's server id.
 */
package com.server.auditor.ssh.client.synchronization.api.adapters;

import android.support.annotation.Nullable;

import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.host.HostChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.knownhost.KnownHostChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.pfrule.RuleChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.ssh.key.SshKeyChangePasswordModel;
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagChangePasswordModel;

public class ChangePasswordConverters {

    public static class HostConverter implements ApiAdapterAbstract.ConverterToApi<HostDBModel, HostChangePasswordModel> {

        @Nullable
        @Override
        public HostChangePasswordModel toApiModel(HostDBModel from) {
            // Stays null for a server id of 0 or below. Otherwise it copies the address, title, OS
            // type as text, icon, interaction date, backspace type and config id together with the
            // server id.
            HostChangePasswordModel res = null;
            if (from.getIdOnServer() > 0) {
                res = new HostChangePasswordModel(from.getAddress(), from.getTitle(),
                        from.getOsModelType().toString(), from.getIcon(), from.getIdOnServer(),
                        from.getInteractionDate(), from.getBackspaceType(), from.getSshConfigId());
            }
            return res;
        }
    }

    public static class IdentityConverter implements ApiAdapterAbstract.ConverterToApi<IdentityDBModel, IdentityChangePasswordModel> {

        @Nullable
        @Override
        public IdentityChangePasswordModel toApiModel(IdentityDBModel from) {
            // Includes the stored password alongside the username and title; null unless the
            // server id is positive.
            IdentityChangePasswordModel item = null;
            if (from.getIdOnServer() > 0) {
                item = new IdentityChangePasswordModel(
                        from.getUsername(),
                        from.getTitle(),
                        from.getPassword(),
                        from.getIdOnServer());
            }
            return item;
        }
    }

    public static class RuleConverter implements ApiAdapterAbstract.ConverterToApi<RuleDBModel, RuleChangePasswordModel> {

        @Nullable
        @Override
        public RuleChangePasswordModel toApiModel(RuleDBModel from) {
            // Hands the whole rule model to the API model's constructor with the server id; null
            // for a server id of 0 or below.
            RuleChangePasswordModel item = null;
            if (from.getIdOnServer() > 0) {
                item = new RuleChangePasswordModel(from, from.getIdOnServer());
            }
            return item;
        }
    }

    public static class ProxyConverter implements ApiAdapterAbstract.ConverterToApi<ProxyDBModel, ProxyChangePasswordModel> {

        @Override
        public ProxyChangePasswordModel toApiModel(ProxyDBModel from) {
            // There is no server id check here: a model is built even when the id is 0 or
            // negative, so this converter never returns null.
            return new ProxyChangePasswordModel(from, from.getIdOnServer());
        }
    }

    public static class GroupConverter implements ApiAdapterAbstract.ConverterToApi<GroupDBModel, GroupChangePasswordModel> {

        @Nullable
        @Override
        public GroupChangePasswordModel toApiModel(GroupDBModel from) {
            // Only the title and server id are sent. For example, server id 0 yields null, while
            // server id 7 yields a model with that title and id 7.
            GroupChangePasswordModel res = null;
            if (from.getIdOnServer() > 0) {
                res = new GroupChangePasswordModel(from.getTitle(), from.getIdOnServer());
            }
            return res;
        }
    }

    public static class TagConverter implements ApiAdapterAbstract.ConverterToApi<TagDBModel, TagChangePasswordModel> {

        @Nullable
        @Override
        public TagChangePasswordModel toApiModel(TagDBModel from) {
            TagChangePasswordModel res = null;
            if (from.getIdOnServer() > 0) {
                // The server id is cast to int before being passed, unlike most converters here,
                // which pass it unchanged.
                res = new TagChangePasswordModel(from, (int) from.getIdOnServer());
            }
            return res;
        }
    }

    public static class SnippetConverter implements ApiAdapterAbstract.ConverterToApi<SnippetDBModel, SnippetChangePasswordModel> {

        @Nullable
        @Override
        public SnippetChangePasswordModel toApiModel(SnippetDBModel from) {
            SnippetChangePasswordModel res = null;
            if (from.getIdOnServer() > 0) {
                // Sends the title and the snippet expression with the server id; null when that id
                // is not positive.
                res = new SnippetChangePasswordModel(from.getTitle(), from.getExpression(), from.getIdOnServer());
            }
            return res;
        }
    }

    public static class KnownHostConverter implements ApiAdapterAbstract.ConverterToApi<KnownHostsDBModel, KnownHostChangePasswordModel> {

        @Override
        public KnownHostChangePasswordModel toApiModel(KnownHostsDBModel from) {
            // Built unconditionally, with the server id cast to int as in TagConverter.
            return new KnownHostChangePasswordModel(from, (int) from.getIdOnServer());
        }
    }

    public static class SshKeyConverter implements ApiAdapterAbstract.ConverterToApi<SshKeyDBModel, SshKeyChangePasswordModel> {

        @Override
        public SshKeyChangePasswordModel toApiModel(SshKeyDBModel from) {
            // Built unconditionally from the whole key model and its server id.
            return new SshKeyChangePasswordModel(from, from.getIdOnServer());
        }
    }
}
