package models.users;

import com.fasterxml.jackson.annotation.JsonIgnore;

import io.ebean.Model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * What a role may do with one permission key. Saved through the cascade of Role.permissions.
 */
@Entity
@Table(name = "roles_perms")
@Getter
@Setter
public class RolePerm extends Model {

	@Id
	@Column(name = "id")
	private int id;

	@JsonIgnore
	@ManyToOne(optional = false)
	@JoinColumn(name = "roleid", referencedColumnName = "roleid")
	private Role role;

	@Column(name = "perm", length = 64)
	private String perm;

	@Column(name = "can_view")
	private boolean canView;

	@Column(name = "can_insert")
	private boolean canInsert;

	@Column(name = "can_update")
	private boolean canUpdate;

	@Column(name = "can_delete")
	private boolean canDelete;

	@Column(name = "can_execute")
	private boolean canExecute;

	public RolePerm() {
	}

	public RolePerm(String perm, boolean canView, boolean canInsert, boolean canUpdate, boolean canDelete,
			boolean canExecute) {
		this.setPerm(perm);
		this.setCanView(canView);
		this.setCanInsert(canInsert);
		this.setCanUpdate(canUpdate);
		this.setCanDelete(canDelete);
		this.setCanExecute(canExecute);
	}
}
